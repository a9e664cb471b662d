package t3.utils.network;

/**
 * The protocols of a proxy server for network access; NONE for no proxy.
 */
public enum ProxyProtocol {
	NONE(""),
	HTTP("HTTP"),
	SOCKS("SOCKS");

	private final String text;

	ProxyProtocol(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * The protocol with the given text; NONE for any other text.
	 */
	public static ProxyProtocol fromText(String text) {
		for (ProxyProtocol protocol : values()) {
			if (protocol != NONE && protocol.text.equals(text)) {
				return protocol;
			}
		}
		return NONE;
	}
}
