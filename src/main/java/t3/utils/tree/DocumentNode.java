package t3.utils.tree;

/**
 * A document of a collection, named by its _id.
 */
public class DocumentNode extends TreeNode
{
	public DocumentNode(String id, CollectionNode collection)
	{
		super(id, collection);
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
		return "/t3/utils/fc/connection/16x16/document.png";
	}
}
