/*
 * Context menu action that expands its node and all its descendants in the owner's tree viewer,
 * for the node chosen when the item was built.
 */
package t3.utils.nativeresmon;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Expand Node and Children".
 */
class ExpandSubtreeListener extends SelectionAdapter
{
	final NativeResourceMonitor owner;
	final AllocationNode        node;

	ExpandSubtreeListener(NativeResourceMonitor owner, AllocationNode node)
	{
		this.owner = owner;
		this.node = node;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		// ALL_LEVELS opens every descendant, however deep the call tree goes.
		this.owner.treeViewer.expandToLevel( this.node, AbstractTreeViewer.ALL_LEVELS );
	}
}
