/*
 * A two-column composite that puts a system error icon beside a wrapping link text and, below them
 * across both columns, a grid of captioned labels for a licence's name, editions and status. The
 * details grid starts hidden and excluded from layout. Callers set the message and the licence,
 * then switch the grid with showDetails or hideDetails. Each setter lays out the whole subtree
 * again, so wrapped text and the collapsed area are resized.
 */
package t3.dataman.license;

import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.Edition;
import t3.common.lic.LicenseResult;

/**
 * Shows why a license key cannot be used: an error icon, the message (links open in the browser)
 * and, when shown, the details of the licence the key holds.
 */
class ErrorPanel extends Composite {
	private final Link message;
	private final Composite details;
	private final Label licenseText;
	private final Label editionsText;
	private final Label statusText;

	ErrorPanel(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(2, false));

		Label icon = new Label(this, SWT.NONE);
		icon.setImage(getDisplay().getSystemImage(SWT.ICON_ERROR));
		icon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		message = new Link(this, SWT.WRAP);
		GridData messageData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// The width hint caps the preferred width, so the wrapping link breaks into lines instead
		// of widening the panel.
		messageData.widthHint = 400;
		message.setLayoutData(messageData);
		// For a Link, e.text is the target of the clicked anchor in the message, which is handed
		// to the system's default program.
		message.addListener(SWT.Selection, e -> Program.launch(e.text));

		details = new Composite(this, SWT.NONE);
		details.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		details.setLayout(new GridLayout(2, false));
		licenseText = addDetail("License:");
		editionsText = addDetail("Licensed editions:");
		statusText = addDetail("License status:");
		hideDetails();
	}

	private Label addDetail(String caption) {
		new Label(details, SWT.NONE).setText(caption);
		Label value = new Label(details, SWT.WRAP);
		value.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return value;
	}

	void setErrorMessage(String text) {
		// A null message is shown as empty text.
		message.setText(text == null ? "" : text);
		layout(true, true);
	}

	/**
	 * The licence whose details are shown; null clears them.
	 */
	void setLicense(LicenseResult license) {
		if (license == null) {
			licenseText.setText("");
			editionsText.setText("");
			statusText.setText("");
		} else {
			licenseText.setText(license.getName());
			// Edition names are joined with a comma and a space, so two editions give "A, B" and
			// an empty list gives an empty label.
			editionsText.setText(license.getEditions().stream().map(Edition::getFullAppName).collect(Collectors.joining(", ")));
			statusText.setText(license.getStatus().getTitle());
		}
		layout(true, true);
	}

	void showDetails() {
		setDetailsVisible(true);
	}

	void hideDetails() {
		setDetailsVisible(false);
	}

	/**
	 * Setting exclude as well as hiding makes the grid collapse, so no blank gap stays where the
	 * hidden details were; the cast relies on the GridData set in the constructor.
	 */
	private void setDetailsVisible(boolean visible) {
		((GridData) details.getLayoutData()).exclude = !visible;
		details.setVisible(visible);
		layout(true, true);
	}
}
