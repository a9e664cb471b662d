/*
 * Forwards the clear-baseline button click to the monitor, which drops the stored baseline,
 * rebuilds the tree and updates the button.
 */
package t3.utils.nativeresmon;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearBaselineListener extends SelectionAdapter
{
	final NativeResourceMonitor owner;

	ClearBaselineListener(NativeResourceMonitor owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		this.owner.clearBaseline();
	}
}
