/*
 * URL schemes; toString gives the scheme text, so HTTPS prints "https".
 */
package unnamed;

public enum UrlScheme {
	HTTP("http"), HTTPS("https");

	private String scheme;

	private UrlScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getScheme() {
		return scheme;
	}

	public String toString() {
		return getScheme();
	};
}
