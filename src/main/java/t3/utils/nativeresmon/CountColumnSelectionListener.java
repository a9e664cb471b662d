package t3.utils.nativeresmon;

import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A click on the header of the count column sorts the tree by it (again: reverses the order).
 */
class CountColumnSelectionListener extends SelectionAdapter
{
	final NativeResourceMonitor owner;
	final TreeViewerColumn      column;

	CountColumnSelectionListener(NativeResourceMonitor owner, TreeViewerColumn column)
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
