package t3.utils.tree;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ImageLoader;

/**
 * Shows the nodes of the connection tree with their labels and icons.
 */
public class CollectionTreeLabelProvider extends LabelProvider
{
	@Override
	public String getText(Object element)
	{
		return element instanceof TreeNode ? ((TreeNode) element).getLabel() : String.valueOf(element);
	}

	@Override
	public Image getImage(Object element)
	{
		return element instanceof TreeNode ? ImageLoader.getImage(((TreeNode) element).getIconPath()) : null;
	}
}
