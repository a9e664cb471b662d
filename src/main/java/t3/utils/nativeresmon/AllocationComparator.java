/*
 * Orders sibling nodes of the monitor's tree by the column the tree currently marks for sorting.
 * It reads the sort column and direction from the tree on each comparison rather than keeping them
 * itself.
 */
package t3.utils.nativeresmon;

import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;

/**
 * Sorts the monitor's tree by its sort column (stack element or count) and direction.
 */
class AllocationComparator extends ViewerComparator
{
	final NativeResourceMonitor owner;
	final TreeViewerColumn      nameColumn;
	final TreeViewerColumn      countColumn;

	AllocationComparator(NativeResourceMonitor owner, TreeViewerColumn nameColumn, TreeViewerColumn countColumn)
	{
		this.owner = owner;
		this.nameColumn = nameColumn;
		this.countColumn = countColumn;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2)
	{
		Tree           tree = this.owner.treeViewer.getTree();
		AllocationNode a    = ( AllocationNode ) e1;
		AllocationNode b    = ( AllocationNode ) e2;
		int            result;
		if( tree.getSortColumn() == this.countColumn.getColumn() )
		{
			// Uses CountLabelProvider.count, so the root compares by the sum of its children; any
			// other sort column, or none, falls back to the frame text.
			result = Integer.compare( CountLabelProvider.count( a ), CountLabelProvider.count( b ) );
		}
		else
		{
			result = String.valueOf( a.getElement() ).compareTo( String.valueOf( b.getElement() ) );
		}
		// SWT.DOWN negates the ascending result, e.g. counts 3 and 7 give -1 ascending and 1
		// descending.
		return tree.getSortDirection() == SWT.DOWN ? -result : result;
	}
}
