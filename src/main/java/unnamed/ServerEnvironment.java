/*
 * Two server environments; toString returns the lowercase label, so LIVE prints "live".
 */
package unnamed;

public enum ServerEnvironment {
	DEV("dev"), LIVE("live");
	private String label;

	private ServerEnvironment(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
