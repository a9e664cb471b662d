/*
 * Forwards a click on the auto-update check item to the monitor, which turns periodic snapshot
 * refreshing on or off.
 */
package t3.utils.nativeresmon;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AutoUpdateToggleListener extends SelectionAdapter
{
	final NativeResourceMonitor owner;

	AutoUpdateToggleListener(NativeResourceMonitor owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		this.owner.toggleAutoUpdate();
	}
}
