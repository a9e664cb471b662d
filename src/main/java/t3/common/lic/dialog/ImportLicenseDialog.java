/*
 * A dialog with a two-column grid. A spanning label and a large multi-line key field come first,
 * then caption and field rows for first name, last name and email, prefilled from the settings.
 * okPressed copies the field texts into plain strings before the dialog closes, so callers read
 * the getters after open returns OK.
 */
package t3.common.lic.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.settings.AppSettings;

/**
 * Asks for a new license key and the name and email of its user, filled in with the stored user
 * details. The values can be read once the dialog was closed with OK.
 */
public class ImportLicenseDialog extends Dialog {
	private Text keyText;
	private Text firstNameText;
	private Text lastNameText;
	private Text emailText;
	/**
	 * Start as empty strings, so after Cancel the getters return "" rather than null.
	 */
	private String licenseKey = "";
	private String firstName = "";
	private String lastName = "";
	private String email = "";

	public ImportLicenseDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Import License");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns hold a caption and its field; the intro label and the key field span both.
		composite.setLayout(new GridLayout(2, false));

		Label label = new Label(composite, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		label.setText("Paste all text between and including the --- markers of your license key:");
		keyText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData keyData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// Size hints for the key area's preferred size, in pixels.
		keyData.widthHint = 450;
		keyData.heightHint = 150;
		keyText.setLayoutData(keyData);

		AppSettings settings = AppSettings.getInstance();
		firstNameText = addField(composite, "First Name:", settings.getFirstName());
		lastNameText = addField(composite, "Last Name:", settings.getLastName());
		emailText = addField(composite, "Email:", settings.getEmail());
		return area;
	}

	private Text addField(Composite composite, String caption, String value) {
		new Label(composite, SWT.NONE).setText(caption);
		Text text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// A missing setting shows as an empty field, because SWT's Text.setText rejects null.
		text.setText(value == null ? "" : value);
		return text;
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed closes the dialog and disposes the widgets. The key is kept
		// exactly as typed, line breaks included; only the name and email are trimmed.
		licenseKey = keyText.getText();
		firstName = firstNameText.getText().trim();
		lastName = lastNameText.getText().trim();
		email = emailText.getText().trim();
		super.okPressed();
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}
}
