package t3.utils.connman;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Gives the readers and writers of an export or copy a live connection to a saved connection.
 * The connections are pooled, one per saved connection, and stay open between uses: a caller may
 * go on reading from the connection it took after {@link #detach()}, and the next
 * {@link #getConnection()} takes the same one again.
 */
public class CollectionCopier
{
	/** Keyed by the saved connection itself, so that an edited connection gets a new one. */
	private static final Map<Connection2, Connection3> POOL = new IdentityHashMap<>();

	private final ConnectionManager2 manager;
	private final Connection2 descriptor;

	public CollectionCopier(ConnectionManager2 manager, Connection2 descriptor)
	{
		this.manager = manager;
		this.descriptor = descriptor;
	}

	public Connection3 getConnection() throws ConnectionException
	{
		if (descriptor == null)
			throw new ConnectionException("The connection no longer exists");
		synchronized (POOL)
		{
			Connection3 connection = POOL.get(descriptor);
			if (connection == null || connection.isClosed())
			{
				connection = manager.getConnector().connect(descriptor);
				POOL.put(descriptor, connection);
			}
			return connection;
		}
	}

	public Connection3 acquireConnection() throws ConnectionException
	{
		return getConnection();
	}

	public Connection3 getMongoConnection() throws ConnectionException
	{
		return getConnection();
	}

	/** Gives the connection back to the pool, where it stays open for the next use. */
	public void detach()
	{
	}
}
