/*
 * A leaf under a collection node for one index the server lists; getCollection casts the parent,
 * which the constructor requires to be a CollectionNode.
 */
package t3.utils.tree;

/**
 * An index of a collection.
 */
public class IndexNode extends TreeNode
{
	public IndexNode(String name, CollectionNode collection)
	{
		super(name, collection);
	}

	public CollectionNode getCollection()
	{
		return (CollectionNode) getParent();
	}

	@Override
	protected void loadChildren()
	{
	}

	@Override
	public boolean hasChildren()
	{
		return false;
	}

	@Override
	public String getIconPath()
	{
		return "/t3/utils/fc/connection/16x16/index.png";
	}
}
