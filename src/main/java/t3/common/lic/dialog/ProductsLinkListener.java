package t3.common.lic.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the clicked link of the licence management dialog (the shop) in the system browser.
 */
class ProductsLinkListener extends SelectionAdapter {
	final LicenseManagementDialog dialog;

	ProductsLinkListener(LicenseManagementDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Program.launch(e.text);
	}
}
