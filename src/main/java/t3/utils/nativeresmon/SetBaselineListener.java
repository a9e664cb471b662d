/*
 * Forwards the set-baseline button click to the monitor, which captures a baseline, rebuilds the
 * tree and enables clearing it.
 */
package t3.utils.nativeresmon;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SetBaselineListener extends SelectionAdapter
{
	final NativeResourceMonitor owner;

	SetBaselineListener(NativeResourceMonitor owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		this.owner.setBaseline();
	}
}
