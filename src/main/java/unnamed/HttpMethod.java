/*
 * Two HTTP methods; toString gives the numeric code, so POST prints "1".
 */
package unnamed;

public enum HttpMethod {
    GET(0), POST(1);
    private int code;

    private HttpMethod(int code) {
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
