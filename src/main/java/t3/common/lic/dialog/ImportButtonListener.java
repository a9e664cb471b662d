/*
 * Handles clicks on the licence dialog's import button. When LicenseManager reports that licensing
 * is managed, it shows a warning on the shell of the composite passed in and imports nothing.
 * Otherwise it hands over to LicenseManagementDialog.importLicense, which opens the key entry
 * dialog.
 */
package t3.common.lic.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.common.lic.LicenseManager;
import t3.utils.gui.fieldchooser.DialogUtils;

class ImportButtonListener extends SelectionAdapter {
    final Composite composite;
    final LicenseManagementDialog dialog;

    ImportButtonListener(LicenseManagementDialog dlg, Composite composite) {
        this.dialog = dlg;
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A new LicenseManager is built on every click, so the managed check reflects the state at
        // the moment of the click.
        if (new LicenseManager().isManaged()) {
            DialogUtils.openWarning(
                    composite.getShell(),
                    "Cannot Import a New License",
                    "Cannot import a new license! This setting is managed by your"
                            + " organization administrator. Please contact your administator if your license has expired.");

        } else {
            dialog.importLicense();
        }
    }
}
