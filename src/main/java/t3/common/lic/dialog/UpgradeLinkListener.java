package t3.common.lic.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the clicked upgrade or renewal link of the licence-required dialog.
 */
class UpgradeLinkListener extends SelectionAdapter {
	final LicenseRequiredDialog dialog;

	UpgradeLinkListener(LicenseRequiredDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.launchUpgradeUrl(e.text);
	}
}
