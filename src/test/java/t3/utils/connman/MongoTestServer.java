package t3.utils.connman;

import java.net.InetSocketAddress;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.model.ConnectionHandle;

/**
 * An in-memory MongoDB server on 127.0.0.1 and a free port, and a saved connection to it.
 */
public final class MongoTestServer implements AutoCloseable
{
	private final MongoServer server = new MongoServer(new MemoryBackend());
	private final InetSocketAddress address;

	public MongoTestServer()
	{
		// Binding to port 0 lets the operating system pick a free port, which is then read back
		// into address.
		server.bind("127.0.0.1", 0);
		address = server.getLocalAddress();
	}

	public Connection2 connection(String name)
	{
		Connection2 connection = new Connection2();
		connection.setName(name);
		connection.addNode(new ConnectionHandle(address.getHostString(), address.getPort()));
		// Server selection gives up after three seconds, so a test against a dead server fails
		// quickly.
		connection.getCustomOptions().put("serverSelectionTimeoutMS", "3000");
		return connection;
	}

	@Override
	public void close()
	{
		server.shutdownNow();
	}
}
