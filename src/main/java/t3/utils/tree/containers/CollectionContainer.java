package t3.utils.tree.containers;

import t3.utils.connman.Connection3;
import t3.utils.connman.collections.CollectionInfo;
import t3.utils.connman.collections.CollectionType;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;

/**
 * The folder of a database's own collections: neither views, nor system collections, nor the
 * collections of GridFS buckets.
 */
public class CollectionContainer extends ContainerNode
{
	public CollectionContainer(DatabaseNode database)
	{
		super("Collections", database);
	}

	@Override
	protected void loadChildren()
	{
		for (CollectionInfo info : listCollections())
			if (info.type == CollectionType.COLLECTION && !Connection3.isReservedCollection(getDatabaseName(), info.name))
				new CollectionNode(info.name, this);
	}
}
