package t3.utils.connman;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.connman.store.ConnectionStore;

/**
 * The saved MongoDB connections of the program, kept in a {@link ConnectionStore} in the profile
 * folder: looks them up by id, adds, changes and removes them, tells listeners about the changes
 * and opens them through its {@link ConnectionOpener}.
 */
public class ConnectionManager2 implements NodeStore
{
	private static ConnectionManager2 instance;

	private final ConnectionStore store;
	private final ConnectionOpener connector = new ConnectionOpener();
	private final List<Consumer<ConnectionEvent>> listeners = new CopyOnWriteArrayList<>();

	public ConnectionManager2(ConnectionStore store)
	{
		this.store = store;
	}

	/** The connections saved in the profile folder, read on first use. */
	public static synchronized ConnectionManager2 getInstance()
	{
		if (instance == null)
			instance = new ConnectionManager2(new ConnectionStore());
		return instance;
	}

	/** The saved connections of the program. */
	public static Collection<Connection2> getConnections()
	{
		return getInstance().store.getConnections();
	}

	public List<Connection2> list()
	{
		return new ArrayList<>(store.getConnections());
	}

	/** The saved connection with the given id (a UUID or its text), or null. */
	public Connection2 getConnection(Object id)
	{
		if (id == null)
			return null;
		String wanted = id.toString();
		for (Connection2 connection : store.getConnections())
			if (connection.getId().toString().equals(wanted))
				return connection;
		return null;
	}

	public Connection2 findConnection(UUID id)
	{
		return getConnection(id);
	}

	public Connection2 findConnection(String id)
	{
		return getConnection(id);
	}

	public Connection2 get(UUID id)
	{
		return getConnection(id);
	}

	public ConnectionOpener getConnector()
	{
		return connector;
	}

	/** Adds the connection, or replaces the saved one with the same id. */
	public void save(Connection2 connection)
	{
		boolean[] added = new boolean[1];
		store.modify(map -> added[0] = map.put(connection.getId(), connection) == null);
		fire(new ConnectionEvent(added[0] ? ConnectionEvent.Type.ADDED : ConnectionEvent.Type.CHANGED, connection.getId()));
	}

	public void remove(UUID id)
	{
		boolean[] removed = new boolean[1];
		store.modify(map -> removed[0] = map.remove(id) != null);
		if (removed[0])
			fire(new ConnectionEvent(ConnectionEvent.Type.REMOVED, id));
	}

	public void addListener(Consumer<ConnectionEvent> listener)
	{
		listeners.add(listener);
	}

	public void removeListener(Consumer<ConnectionEvent> listener)
	{
		listeners.remove(listener);
	}

	private void fire(ConnectionEvent event)
	{
		for (Consumer<ConnectionEvent> listener : listeners)
		{
			try
			{
				listener.accept(event);
			}
			catch (RuntimeException e)
			{
				Logger.error(e, "Connection listener failed");
			}
		}
	}

	@Override
	public List<Connection2> getNodes()
	{
		return list();
	}

	@Override
	public ConnectionInfo editNode(Shell shell, ConnectionInfo original)
	{
		ConnectionEditDialog dialog = new ConnectionEditDialog(shell, (Connection2) original);
		return dialog.open() == Window.OK ? dialog.getConnection() : null;
	}

	@Override
	public ConnectionInfo copyNode(ConnectionInfo original)
	{
		Connection2 copy = new Connection2((Connection2) original);
		copy.newId();
		copy.setName("Copy of " + original.getName());
		return copy;
	}

	@Override
	public void saveNode(ConnectionInfo info)
	{
		save((Connection2) info);
	}

	@Override
	public void removeNode(ConnectionInfo info)
	{
		remove(info.getId());
	}
}
