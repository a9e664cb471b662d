/*
 * Stands for one database under a connection node; collection nodes reach their connection and
 * read-only state through it. Its children are four fixed folders, and collections are looked up
 * through the Collections folder.
 */
package t3.utils.tree;

import t3.utils.tree.containers.CollectionContainer;
import t3.utils.tree.containers.GridFsBucketsContainer;
import t3.utils.tree.containers.SystemCollectionsContainer;
import t3.utils.tree.containers.ViewsContainer;

/**
 * A database of a connection; its children are the folders of its collections, views, GridFS
 * buckets and system collections.
 */
public class DatabaseNode extends TreeNode implements CollectionNodeMarker
{
	private boolean addedByHand;

	public DatabaseNode(String name, ConnectionNode connection)
	{
		super(name, connection);
		// A database made after the connection's databases were loaded was added in the program.
		// It then counts as virtual and is kept when the connection reloads.
		addedByHand = connection.isLoaded();
	}

	@Override
	protected void loadChildren()
	{
		new CollectionContainer(this);
		new ViewsContainer(this);
		new GridFsBucketsContainer(this);
		new SystemCollectionsContainer(this);
	}

	@Override
	protected boolean isAddedByHand()
	{
		return addedByHand;
	}

	@Override
	public String getIconPath()
	{
		return "/t3/utils/fc/connection/16x16/database.png";
	}

	@Override
	public ConnectionNode getConnection()
	{
		return (ConnectionNode) getParent();
	}

	public String getDatabaseName()
	{
		return getName();
	}

	@Override
	public DatabaseNode getDatabase()
	{
		return this;
	}

	@Override
	public DatabaseNode getDatabaseNode()
	{
		return this;
	}

	@Override
	public boolean isDatabaseNode()
	{
		return true;
	}

	@Override
	public boolean isReadOnly()
	{
		// Only the connection's config decides this.
		return getConnection().getConnection().getConfig().isReadOnly();
	}

	@Override
	public boolean isVirtual()
	{
		return addedByHand;
	}

	public boolean canAddCollections()
	{
		return !isReadOnly();
	}

	public CollectionContainer getCollectionContainer()
	{
		for (TreeNode child : getChildren())
			if (child instanceof CollectionContainer)
				return (CollectionContainer) child;
		return null;
	}

	/** The collection with the given name, or null. */
	public CollectionNode findCollection(String name)
	{
		// getCollectionContainer calls getChildren, which may load the folders first. The result
		// is null if no child is a CollectionContainer.
		CollectionContainer container = getCollectionContainer();
		if (container == null)
			return null;
		for (TreeNode child : container.getChildren())
			if (child instanceof CollectionNode && child.getName().equals(name))
				return (CollectionNode) child;
		return null;
	}
}
