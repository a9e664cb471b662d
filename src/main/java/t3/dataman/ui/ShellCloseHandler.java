/*
 * A close that is still allowed is vetoed when appWindow.canClose() is false; onClosing runs only
 * if the close stays allowed, before the default handling.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class ShellCloseHandler extends ShellAdapter {
	final AppContext appWindow;
	
	ShellCloseHandler(AppContext appWindow) {
		this.appWindow = appWindow;
	}

	@Override
	public void shellClosed(ShellEvent e) {
		if (e.doit) {
			e.doit = appWindow.canClose();
		}
		if (e.doit) {
			appWindow.onClosing();
		}
		super.shellClosed(e);
	}
}
