package t3.utils.connman;

/**
 * Shares one live connection to a saved connection among the readers and writers of an export
 * or copy. Each {@link #getConnection()} takes a share and opens the connection when none is
 * open; each {@link #detach()} gives a share back, and the last one closes the connection.
 */
public class CollectionCopier
{
	private final ConnectionManager2 manager;
	private final Connection2 descriptor;
	private Connection3 connection;
	private int users;

	public CollectionCopier(ConnectionManager2 manager, Connection2 descriptor)
	{
		this.manager = manager;
		this.descriptor = descriptor;
	}

	public synchronized Connection3 getConnection() throws ConnectionException
	{
		if (descriptor == null)
			throw new ConnectionException("The connection no longer exists");
		if (connection == null || connection.isClosed())
			connection = manager.getConnector().connect(descriptor);
		users++;
		return connection;
	}

	public Connection3 acquireConnection() throws ConnectionException
	{
		return getConnection();
	}

	public Connection3 getMongoConnection() throws ConnectionException
	{
		return getConnection();
	}

	public synchronized void detach()
	{
		if (users > 0 && --users == 0 && connection != null)
		{
			connection.close();
			connection = null;
		}
	}
}
