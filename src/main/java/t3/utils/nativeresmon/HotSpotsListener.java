/*
 * Forwards a click on the hot-spots check item to the monitor, which clears and rebuilds the tree
 * with that option flipped.
 */
package t3.utils.nativeresmon;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HotSpotsListener extends SelectionAdapter
{
	final NativeResourceMonitor owner;

	HotSpotsListener(NativeResourceMonitor owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		this.owner.toggleHotSpotsOnly();
	}
}
