/*
 * Fills the "System" folder of a database node with one CollectionNode for each listed entry that
 * is a plain collection rather than a view and that Connection3.isSystemCollection accepts for
 * this database's name.
 */
package t3.utils.tree.containers;

import t3.utils.connman.Connection3;
import t3.utils.connman.collections.CollectionInfo;
import t3.utils.connman.collections.CollectionType;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;

/**
 * The folder of a database's system collections.
 */
public class SystemCollectionsContainer extends ContainerNode
{
	public SystemCollectionsContainer(DatabaseNode database)
	{
		super("System", database);
	}

	@Override
	protected void loadChildren()
	{
		for (CollectionInfo info : listCollections())
			if (info.type == CollectionType.COLLECTION && Connection3.isSystemCollection(getDatabaseName(), info.name))
				new CollectionNode(info.name, this);
	}
}
