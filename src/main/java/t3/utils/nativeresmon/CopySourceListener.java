/*
 * Context-menu action bound to one tree node when it is created; on click, the monitor copies that
 * node's class name and line number.
 */
package t3.utils.nativeresmon;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopySourceListener extends SelectionAdapter
{
	final AllocationNode        node;
	final NativeResourceMonitor owner;

	CopySourceListener(NativeResourceMonitor owner, AllocationNode node)
	{
		this.owner = owner;
		this.node = node;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		this.owner.copySourceLocation( this.node );
	}
}
