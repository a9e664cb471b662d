/*
 * Asks the user to confirm before the monitor window closes, and the answer decides whether the
 * close goes ahead; a close already vetoed by another listener is not asked about.
 */
package t3.utils.nativeresmon;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

import t3.utils.gui.fieldchooser.DialogUtils;

class CloseConfirmListener extends ShellAdapter
{
	final NativeResourceMonitor owner;

	CloseConfirmListener(NativeResourceMonitor owner)
	{
		this.owner = owner;
	}

	@Override
	public void shellClosed(ShellEvent event)
	{
		if( event.doit )
		{
			event.doit = DialogUtils.openConfirm( this.owner.shell, "Close Native Resource Monitor?", "Do you really want to close the native resource monitor?" );
		}
		super.shellClosed( event );
	}
}
