package t3.utils.executables;

/**
 * The versions of the bundled MongoDB tools; AUTO lets the application pick.
 */
public enum ToolVersion {
	AUTO("Automatic", null),
	V3_6("3.6", "3.6"),
	V4_0("4.0", "4.0"),
	V4_2("4.2", "4.2"),
	V4_4("4.4", "4.4");

	private final String userString;
	private final String folder;

	ToolVersion(String userString, String folder) {
		this.userString = userString;
		this.folder = folder;
	}

	public String getUserString() {
		return userString;
	}

	/**
	 * The folder of this version below the bundled tools folder; AUTO uses the newest.
	 */
	public String getFolder() {
		return folder != null ? folder : V4_4.folder;
	}
}
