/*
 * Models one namespace under a database folder of the connection tree. Whether it is a view,
 * read-only or added in the program follows from the folder that holds it and from isNew. Its
 * children are the indexes the server lists, and it reaches its database and connection by walking
 * up through the folder.
 */
package t3.utils.tree;

import org.bson.Document;

import t3.utils.tree.containers.ContainerNode;
import t3.utils.tree.containers.SystemCollectionsContainer;
import t3.utils.tree.containers.ViewsContainer;

/**
 * A collection, view or system collection of a database; the children of a collection are its
 * indexes.
 */
public class CollectionNode extends TreeNode implements CollectionNodeMarker
{
	/**
	 * Set through setNew for a collection made in the program; while true the node has no
	 * children, counts as virtual and is kept when its parent reloads.
	 */
	private boolean isNew;

	public CollectionNode(String name, ContainerNode container)
	{
		super(name, container);
	}

	/** False for the databases that MongoDB keeps for itself: admin, local and config. */
	public static boolean isUserDatabase(String database)
	{
		return !"admin".equals(database) && !"local".equals(database) && !"config".equals(database);
	}

	public ContainerNode getContainer()
	{
		return (ContainerNode) getParent();
	}

	public boolean isView()
	{
		return getContainer() instanceof ViewsContainer;
	}

	@Override
	public boolean hasChildren()
	{
		// Views and new collections show no expander, so getChildren does not read indexes for a
		// namespace that has none or is not on the server yet.
		return !isView() && !isNew;
	}

	@Override
	protected void loadChildren()
	{
		// Each index document becomes an IndexNode named by its "name" field; the IndexNode
		// constructor adds itself to this node.
		for (Document index : getConnection().getConnection().getDatabase(getDatabaseName()).getCollection(getName()).listIndexes())
			new IndexNode(index.getString("name"), this);
	}

	@Override
	public String getIconPath()
	{
		return isView() ? "/t3/utils/fc/connection/16x16/view_tz.png" : "/t3/utils/fc/connection/16x16/collection.png";
	}

	public void setNew(boolean isNew)
	{
		this.isNew = isNew;
	}

	public boolean isNew()
	{
		return isNew;
	}

	@Override
	protected boolean isAddedByHand()
	{
		return isNew;
	}

	public String getDatabaseName()
	{
		return getDatabase().getName();
	}

	@Override
	public DatabaseNode getDatabase()
	{
		return getContainer().getDatabase();
	}

	@Override
	public DatabaseNode getDatabaseNode()
	{
		return getDatabase();
	}

	@Override
	public ConnectionNode getConnection()
	{
		return getDatabase().getConnection();
	}

	@Override
	public boolean isDatabaseNode()
	{
		return false;
	}

	@Override
	public boolean isReadOnly()
	{
		// A collection inherits read-only from its database's connection, and views and system
		// collections are read-only in any case.
		return isView() || getContainer() instanceof SystemCollectionsContainer || getDatabase().isReadOnly();
	}

	@Override
	public boolean isVirtual()
	{
		return isNew;
	}
}
