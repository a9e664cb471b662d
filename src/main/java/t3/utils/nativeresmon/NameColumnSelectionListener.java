package t3.utils.nativeresmon;

import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A click on the header of the stack element column sorts the tree by it (again: reverses the order).
 */
class NameColumnSelectionListener extends SelectionAdapter
{
	final NativeResourceMonitor owner;
	final TreeViewerColumn      column;

	NameColumnSelectionListener(NativeResourceMonitor owner, TreeViewerColumn column)
	{
		this.owner = owner;
		this.column = column;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		this.owner.sortByColumn( this.column.getColumn() );
	}
}
