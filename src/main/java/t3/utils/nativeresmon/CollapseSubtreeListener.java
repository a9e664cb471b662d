/*
 * Context menu action that collapses its node and every level beneath it in the owner's tree
 * viewer. The node is fixed when the menu item is created.
 */
package t3.utils.nativeresmon;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Collapse Node and Children".
 */
class CollapseSubtreeListener extends SelectionAdapter
{
	final NativeResourceMonitor owner;
	final AllocationNode        node;

	CollapseSubtreeListener(NativeResourceMonitor owner, AllocationNode node)
	{
		this.owner = owner;
		this.node = node;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		this.owner.treeViewer.collapseToLevel( this.node, AbstractTreeViewer.ALL_LEVELS );
	}
}
