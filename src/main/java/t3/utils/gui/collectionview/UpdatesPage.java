/*
 * Shows the installed version and a button that runs a manual update check on a named background
 * thread, keeping the button disabled until the check returns.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import app.utils.AppInfo;
import app.utils.NamedThread;
import t3.utils.online.updates.UpdateManager;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * Preference page "Updates": shows the running version and checks for a newer one on request,
 * through UpdateManager (whose server address is a setting).
 */
class UpdatesPage implements PreferencePage {

	UpdatesPage(LicenseType preferenceStore) {
	}

	@Override
	public Composite createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(LayoutBuilder.swtDefaults().numColumns(1).margins(10, 10).spacing(10, 10).create());

		Label version = new Label(composite, SWT.NONE);
		version.setText("Installed version: " + AppInfo.getVersion());
		version.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

		Button check = new Button(composite, SWT.PUSH);
		check.setText("Check for Updates Now");
		check.addListener(SWT.Selection, event -> {
			// Disabled first so that a second click cannot start another check from this page
			// while one runs.
			check.setEnabled(false);
			// Runs off the UI thread, so the dialog stays responsive during the check.
			new NamedThread(() -> {
				UpdateManager.getInstance().performManualUpdateCheck();
				// SWT widgets may only be touched on the UI thread, so re-enabling is posted
				// there; the page may have closed in the meantime, hence the disposal check.
				Display.getDefault().asyncExec(() -> {
					if (!check.isDisposed()) {
						check.setEnabled(true);
					}
				});
			}, "performManualUpdateCheck").start();
		});
		return composite;
	}
}
