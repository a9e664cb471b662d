package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.model.ConnectionGroup;
import t3.utils.connman.model.ConnectionHandle;

/**
 * The top node of a live connection; its children are the databases of the server.
 */
public class ConnectionNode extends TreeNode
{
	private final Connection3 connection;

	public ConnectionNode(Connection3 connection)
	{
		super(connection.getDisplayName(), null);
		this.connection = connection;
	}

	public Connection3 getConnection()
	{
		return connection;
	}

	/** The id of the saved connection. */
	public UUID getId()
	{
		return connection.getId();
	}

	@Override
	protected void loadChildren()
	{
		for (String database : connection.getDatabaseNames())
			new DatabaseNode(database, this);
	}

	@Override
	public String getIconPath()
	{
		return "/t3/utils/fc/connection/16x16/database_server.png";
	}

	public DatabaseNode findDatabase(String name)
	{
		for (TreeNode child : getChildren())
			if (child instanceof DatabaseNode && child.getName().equals(name))
				return (DatabaseNode) child;
		return null;
	}

	public void removeDatabase(DatabaseNode database)
	{
		removeChild(database);
	}

	/**
	 * The servers of the connection: one group for a replica set, otherwise each server.
	 */
	public List<ConnectionHandle> getConnections()
	{
		Connection2 details = connection.getConnectionDetails();
		List<ConnectionHandle> handles = new ArrayList<>();
		if (details.isReplicaSet())
			handles.add(new ConnectionGroup(details.getHostPrefix(), details.getHosts()));
		else
			handles.addAll(details.getHosts());
		return handles;
	}
}
