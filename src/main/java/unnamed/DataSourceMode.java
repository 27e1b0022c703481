/*
 * Three data source modes; toString gives the numeric code as text, so MOCK prints "1".
 */
package unnamed;

public enum DataSourceMode {
    REAL(0), MOCK(1), FAILED(2);
    private int code;

    private DataSourceMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
	public String toString() {
		return getCode() + "";
	}

}
