/*
 * Fills the "Views" folder of a database node with one CollectionNode for each listed collection
 * whose type is VIEW; entries of any other type are left out.
 */
package t3.utils.tree.containers;

import t3.utils.connman.collections.CollectionInfo;
import t3.utils.connman.collections.CollectionType;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;

/**
 * The folder of a database's views.
 */
public class ViewsContainer extends ContainerNode
{
	public ViewsContainer(DatabaseNode database)
	{
		super("Views", database);
	}

	@Override
	protected void loadChildren()
	{
		for (CollectionInfo info : listCollections())
			if (info.type == CollectionType.VIEW)
				new CollectionNode(info.name, this);
	}
}
