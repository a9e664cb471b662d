/*
 * A leaf node for one GridFS bucket in the database tree: it loads no children, reports none, and
 * shows the GridFS icon, while getContainer casts the parent node back to the buckets container.
 */
package t3.utils.tree.containers;

/**
 * A GridFS bucket of a database.
 */
public class GridFsBucketNode extends t3.utils.tree.TreeNode
{
	public GridFsBucketNode(String name, GridFsBucketsContainer container)
	{
		super(name, container);
	}

	public GridFsBucketsContainer getContainer()
	{
		return (GridFsBucketsContainer) getParent();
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
		return "/t3/utils/fc/connection/16x16/gridfs.png";
	}
}
