package app.utils;

/**
 * Whether a licensed feature is available and, when it is not, the message that says why (three
 * lines: what is missing, a blank line, what it requires).
 */
public final class SqlExportFeatureInfo {
	public final boolean enabled;
	public final String message;

	public SqlExportFeatureInfo(boolean enabled, String message) {
		this.enabled = enabled;
		this.message = message;
	}
}
