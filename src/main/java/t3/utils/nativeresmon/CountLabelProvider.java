package t3.utils.nativeresmon;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

/**
 * Text of the count column: the number of live allocations through the node (for the root, the
 * sum of its children).
 */
class CountLabelProvider extends CellLabelProvider
{
	final NativeResourceMonitor owner;

	CountLabelProvider(NativeResourceMonitor owner)
	{
		this.owner = owner;
	}

	@Override
	public void update(ViewerCell cell)
	{
		cell.setText( String.valueOf( count( ( AllocationNode ) cell.getElement() ) ) );
	}

	static int count(AllocationNode node)
	{
		if( node.getElement() != null )
		{
			return node.getCount();
		}
		return node.getChildren().stream().mapToInt( AllocationNode::getCount ).sum();
	}
}
