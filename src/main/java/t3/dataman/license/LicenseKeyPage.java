/*
 * A wizard page that edits the license key together with the first name, last name and email in a
 * LicenseWizardState. The constructor builds the controls. loadState copies the state into them
 * with the loading flag set, user edits call host.refresh, and saveState writes the trimmed text
 * back. It uses the same loading guard as the customer info page, so the loading writes neither
 * refresh the host nor get saved.
 */
package t3.dataman.license;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.dataman.ui.wizard.WizardHost;
import t3.dataman.ui.wizard.WizardPage2;

/**
 * Asks for the license key and the name and email of its user.
 */
class LicenseKeyPage implements WizardPage2<LicenseWizardState> {
	private final WizardHost host;
	private Text keyText;
	private Text firstNameText;
	private Text lastNameText;
	private Text emailText;
	private boolean loading;

	LicenseKeyPage(Composite parent, WizardHost host) {
		this.host = host;
		createControl(parent);
	}

	@Override
	public String getTitle() {
		return "Enter your license key";
	}

	@Override
	public void loadState(LicenseWizardState state) {
		loading = true;
		try {
			// A null key is shown as an empty field; saveState maps the empty field back to null.
			keyText.setText(state.licenseKey == null ? "" : state.licenseKey);
			firstNameText.setText(state.customerInfo.firstName);
			lastNameText.setText(state.customerInfo.lastName);
			emailText.setText(state.customerInfo.email);
		} finally {
			loading = false;
		}
	}

	@Override
	public void saveState(LicenseWizardState state) {
		if (loading) {
			return;
		}
		// A key consisting only of blanks is stored as null, which is what the LICENSE_KEY step
		// tests before it lets the user continue; a key with surrounding blanks is stored trimmed.
		String key = keyText.getText().trim();
		state.licenseKey = key.isEmpty() ? null : key;
		state.customerInfo.firstName = firstNameText.getText().trim();
		state.customerInfo.lastName = lastNameText.getText().trim();
		state.customerInfo.email = emailText.getText().trim();
	}

	private void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 15;
		layout.marginHeight = 15;
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		label.setText("Paste all text between and including the --- markers of your license key:");
		// Multi-line with wrapping and a vertical scroll bar, so a pasted key of several lines
		// fits; the hints ask for about 450 by 120 pixels, and the field spans both columns.
		keyText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData keyData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		keyData.widthHint = 450;
		keyData.heightHint = 120;
		keyText.setLayoutData(keyData);
		keyText.addModifyListener(e -> changed());

		firstNameText = addField(composite, "First Name:");
		lastNameText = addField(composite, "Last Name:");
		emailText = addField(composite, "Email:");
	}

	private Text addField(Composite composite, String caption) {
		new Label(composite, SWT.NONE).setText(caption);
		Text text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.addModifyListener(e -> changed());
		return text;
	}

	private void changed() {
		if (!loading) {
			host.refresh();
		}
	}
}
