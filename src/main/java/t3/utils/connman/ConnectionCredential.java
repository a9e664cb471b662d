package t3.utils.connman;

/**
 * The user a live connection authenticated as, and the database it authenticated against.
 */
public class ConnectionCredential
{
	private final String name;
	private final String database;
	private final Connection2.AuthenticationMechanism mechanism;

	public ConnectionCredential(String name, String database, Connection2.AuthenticationMechanism mechanism)
	{
		this.name = name;
		this.database = database;
		this.mechanism = mechanism;
	}

	public String getName()
	{
		return name;
	}

	public String getDatabase()
	{
		return database;
	}

	public Connection2.AuthenticationMechanism getMechanism()
	{
		return mechanism;
	}
}
