/*
 * Forwards a click on the hide-single-roots check item to the monitor, which clears and rebuilds
 * the tree with the option flipped.
 */
package t3.utils.nativeresmon;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HideSingleRootsListener extends SelectionAdapter
{
	final NativeResourceMonitor owner;

	HideSingleRootsListener(NativeResourceMonitor owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		this.owner.toggleHideSingleRoots();
	}
}
