/*
 * Forwards a click on the compact-view check item to the monitor, which shrinks the window or
 * restores its saved size.
 */
package t3.utils.nativeresmon;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CompactViewListener extends SelectionAdapter
{
	final NativeResourceMonitor owner;

	CompactViewListener(NativeResourceMonitor owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		this.owner.toggleCompactView();
	}
}
