/*
 * Checked exception that HttpRequester.execute throws for I/O failures, keeping the cause.
 */
package unnamed;

public class NetworkException extends Exception {
    public NetworkException(String message, Exception e) {
        super(message, e);
    }
}
