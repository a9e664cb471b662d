/*
 * Forwards a click on the invert-traces check item to the monitor, which clears and rebuilds the
 * tree with traces reversed.
 */
package t3.utils.nativeresmon;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InvertTracesListener extends SelectionAdapter
{
	final NativeResourceMonitor owner;

	InvertTracesListener(NativeResourceMonitor owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		this.owner.toggleInvertTraces();
	}
}
