package t3.utils.connman;

/**
 * The entry that a {@link ConnectionInfoConverter} fills while it reads one saved connection.
 */
public abstract class ConnectionInfoElement
{
	private final ConnectionInfoConverter owner;
	private final String name;

	protected ConnectionInfoElement(ConnectionInfoConverter owner, String name)
	{
		this.owner = owner;
		this.name = name;
	}

	public abstract ConnectionInfo getConnectionInfo();

	public String getName()
	{
		return name;
	}

	public ConnectionInfoConverter getOwner()
	{
		return owner;
	}

	/** Runs once every field has been read. */
	public void onFinish()
	{
	}
}
