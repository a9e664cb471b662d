package t3.utils.tree;

/**
 * A leaf that shows a message, such as "Loading..." while the children of its parent are read.
 */
public class MessageNode extends TreeNode
{
	public MessageNode(String message)
	{
		super(message, null);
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
		return "/t3/utils/fc/connection/16x16/loading.png";
	}
}
