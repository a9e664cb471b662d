package t3.common.lic.dialog;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Lets go of the dialog's importer when the dialog's shell is disposed. The dialog's icons come
 * from the shared image cache, which disposes them itself.
 */
class ShellDisposeListener implements DisposeListener {
	final LicenseManagementDialog dialog;

	ShellDisposeListener(LicenseManagementDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		dialog.setImporter(null);
	}
}
