package t3.utils.tree.containers;

import java.util.List;

import t3.utils.connman.Connection3;
import t3.utils.connman.collections.CollectionCatalog;
import t3.utils.connman.collections.CollectionInfo;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.TreeNode;

/**
 * A folder of a database that groups one kind of its namespaces.
 */
public abstract class ContainerNode extends TreeNode
{
	protected ContainerNode(String label, DatabaseNode database)
	{
		super(label, database);
	}

	public DatabaseNode getDatabase()
	{
		return (DatabaseNode) getParent();
	}

	public String getDatabaseName()
	{
		return getDatabase().getName();
	}

	public ConnectionNode getConnection()
	{
		return getDatabase().getConnection();
	}

	/** The collections and views of the database, as the server lists them. */
	protected List<CollectionInfo> listCollections()
	{
		Connection3 connection = getConnection().getConnection();
		return CollectionCatalog.getInstance().listCollections(connection, getDatabaseName());
	}

	@Override
	public String getIconPath()
	{
		return "/t3/utils/fc/connection/16x16/folder.png";
	}
}
