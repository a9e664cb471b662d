/*
 * Forwards the update button click to the monitor, which refreshes the snapshot once under a wait
 * cursor.
 */
package t3.utils.nativeresmon;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateListener extends SelectionAdapter
{
	final NativeResourceMonitor owner;

	UpdateListener(NativeResourceMonitor owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		this.owner.updateNow();
	}
}
