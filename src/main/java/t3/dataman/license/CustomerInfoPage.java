/*
 * A wizard page that binds three text fields, and an optional confirmation check box, to the
 * customer info and acknowledged flag of a LicenseWizardState. The constructor builds all controls
 * at once, so they exist before the wizard calls loadState. loadState fills the widgets with the
 * loading flag set, and each user edit then calls host.refresh. saveState copies the trimmed text
 * back into the state and does nothing while the flag is set.
 */
package t3.dataman.license;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.dataman.ui.wizard.WizardHost;
import t3.dataman.ui.wizard.WizardPage2;

/**
 * Asks for first name, last name and email, and for non-commercial use also the confirmation
 * that the use is non-commercial.
 */
class CustomerInfoPage implements WizardPage2<LicenseWizardState> {
	private final String title;
	private final WizardHost host;
	private Text firstNameText;
	private Text lastNameText;
	private Text emailText;
	private Button acknowledgeButton;
	/**
	 * Set only while loadState writes into the widgets, whose setText calls fire the modify
	 * listeners; it keeps those changes from refreshing the host or being saved as user edits.
	 */
	private boolean loading;

	/**
	 * @param notice text above the fields, or null
	 * @param acknowledgement the text of the confirmation check box, or null for none
	 */
	CustomerInfoPage(String title, String notice, String acknowledgement, Composite parent, WizardHost host) {
		this.title = title;
		this.host = host;
		createControl(parent, notice, acknowledgement);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void loadState(LicenseWizardState state) {
		loading = true;
		// The finally block clears the flag even when a setText throws, for instance SWT's
		// rejection of a null name, so later edits still refresh the host.
		try {
			firstNameText.setText(state.customerInfo.firstName);
			lastNameText.setText(state.customerInfo.lastName);
			emailText.setText(state.customerInfo.email);
			// The check box exists only when an acknowledgement text was given; without it,
			// state.acknowledged is neither shown nor changed.
			if (acknowledgeButton != null) {
				acknowledgeButton.setSelection(state.acknowledged);
			}
		} finally {
			loading = false;
		}
	}

	@Override
	public void saveState(LicenseWizardState state) {
		if (loading) {
			return;
		}
		// Values are stored trimmed, so "  abc " becomes "abc", and a field holding only blanks
		// becomes an empty string, not null.
		state.customerInfo.firstName = firstNameText.getText().trim();
		state.customerInfo.lastName = lastNameText.getText().trim();
		state.customerInfo.email = emailText.getText().trim();
		if (acknowledgeButton != null) {
			state.acknowledged = acknowledgeButton.getSelection();
		}
	}

	private void createControl(Composite parent, String notice, String acknowledgement) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 15;
		layout.marginHeight = 15;
		composite.setLayout(layout);

		if (notice != null) {
			Label label = new Label(composite, SWT.WRAP);
			GridData data = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
			data.widthHint = 450;
			label.setLayoutData(data);
			label.setText(notice);
		}
		firstNameText = addField(composite, "First Name:");
		lastNameText = addField(composite, "Last Name:");
		emailText = addField(composite, "Email:");
		if (acknowledgement != null) {
			// WRAP lets a long confirmation text break over lines within the two columns it spans.
			acknowledgeButton = new Button(composite, SWT.CHECK | SWT.WRAP);
			acknowledgeButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
			acknowledgeButton.setText(acknowledgement);
			acknowledgeButton.addListener(SWT.Selection, e -> changed());
		}
	}

	private Text addField(Composite composite, String caption) {
		new Label(composite, SWT.NONE).setText(caption);
		Text text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Fires on every keystroke, so the host can re-check whether the step may continue as the
		// user types.
		text.addModifyListener(e -> changed());
		return text;
	}

	private void changed() {
		if (!loading) {
			host.refresh();
		}
	}
}
