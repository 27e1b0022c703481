/*
 * Checked exception that carries an integer code beside its message, returned by getCode; the
 * cause is optional.
 */
package unnamed;

public class ApiException extends Exception {
    protected int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message, Throwable e) {
        super(message, e);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
