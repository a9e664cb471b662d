package app.utils;

/**
 * The server a view host's documents come from: its name and version.
 */
public class ServerInfo {
	private final String serverName;
	private final int[] version;

	public ServerInfo(String serverName, int[] version) {
		this.serverName = serverName;
		this.version = version == null ? new int[0] : version.clone();
	}

	public String getServerName() {
		return serverName;
	}

	public int[] getVersion() {
		return version.clone();
	}
}
