/*
 * Immutable proxy server value: the constructor stores protocol, host and port as given, without
 * checking that they match or that the port is in range.
 */
package t3.utils.network;

/**
 * A proxy server: protocol, host and port.
 */
public final class ProxySettings {
	private final ProxyProtocol protocol;
	private final String host;
	private final int port;

	public ProxySettings(ProxyProtocol protocol, String host, int port) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
	}

	public ProxyProtocol getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
