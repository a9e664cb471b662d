package t3.utils.shell.session;

/**
 * What the mongo shell reports about its connection after a statement: the server it talks to, the
 * server's version and edition, the current database and the authenticated user. Not ok when the
 * shell could not reach the server.
 */
public class ServerInfo
{
	private final boolean ok;
	private final String host;
	private final String productName;
	private final String version;
	private final String database;
	private final String user;

	public ServerInfo(boolean ok, String host, String productName, String version, String database, String user)
	{
		this.ok = ok;
		this.host = host;
		this.productName = productName;
		this.version = version;
		this.database = database;
		this.user = user;
	}

	public boolean isOk()
	{
		return ok;
	}

	/**
	 * The host:port list of the connection.
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * The server version, such as "5.0.0".
	 */
	public String getProductName()
	{
		return productName;
	}

	/**
	 * The server's edition modules, such as "enterprise"; empty for the community server.
	 */
	public String getVersion()
	{
		return version;
	}

	public String getDatabase()
	{
		return database;
	}

	public String getUser()
	{
		return user;
	}

	@Override
	public String toString()
	{
		return "ServerInfo{ok=" + ok + ", host=" + host + ", version=" + productName + ", database=" + database + ", user=" + user + "}";
	}
}
