/*
 * Shows the result of checking the entered license key as a wizard page, swapping a details panel
 * and an error panel within one StackLayout. The wizard passes a LicenseWizardState through
 * loadSettings. onLicenseChanged stores the key and customer names and, when any differ from the
 * last ones seen, reset looks the key up through LicenseContext. reset picks one of four outcomes;
 * each sets the page title, raises a panel and calls WizardHost.refresh, then the container is
 * laid out again. LicenseDetailsVisitor writes the license fields directly into this page's
 * package-private text fields.
 */
package t3.dataman.license;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.common.lic.LicenseResult;
import t3.dataman.ui.wizard.WizardHost;
import t3.dataman.ui.wizard.WizardPage2;
import app.utils.Edition;
import app.utils.Links;
import app.utils.StringUtils3;
import t3.utils.gui.ImageLoader;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.ControlFactory;

public class LicenseStatusPage implements WizardPage2 {
	private final LicenseContext licenseContext;
	private final WizardHost wizardHost;

	/**
	 * Parent of both panels; stackLayout shows only its topControl.
	 */
	private Composite pageContainer;
	private String title = "Checking your license...";
	private StackLayout stackLayout = new StackLayout();

	private Composite validPanel;

	/**
	 * Package-private so LicenseDetailsVisitor can set them.
	 */
	Text customerNameText;
	Text companyNameText;
	Text expirationText;
	Text usersText;
	private Text editionsText;
	private Text statusText;
	private Text firstNameText;
	private Text lastNameText;
	private Text emailText;

	private ErrorPanel errorPanel;

	/**
	 * Result of the last lookup; null when the key was not found or decoding threw.
	 */
	private LicenseResult currentLicense;

	/**
	 * Last values taken from the wizard state, compared on each onLicenseChanged call to skip
	 * repeated lookups.
	 */
	private String licenseKey;
	private String firstName;
	private String lastName;
	private String email;

	public LicenseStatusPage(LicenseContext licenseContext, Composite parent, WizardHost host) {
		this.licenseContext = licenseContext;
		this.wizardHost = host;
		createControl(parent);
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void onLicenseChanged(LicenseWizardState state) {
		// Returns early only when key, names and email all match the stored ones. While the stored
		// firstName is null, String.equals returns false for a non-null state name, so the first
		// call goes on to the lookup.
		if (StringUtils3.nullToEmpty(licenseKey).equals(state.licenseKey) &&
				state.customerInfo.firstName.equals(firstName) &&
				state.customerInfo.lastName.equals(lastName) &&
				state.customerInfo.email.equals(email)) {
			return; // no change
		}

		// Cleared before the new values are stored so no result from the old key survives; reset
		// clears it again before looking up.
		currentLicense = null;

		licenseKey = state.licenseKey;
		firstName = state.customerInfo.firstName;
		lastName = state.customerInfo.lastName;
		email = state.customerInfo.email;

		reset();
	}

	/**
	 * Empty body, so saving this page writes nothing into the state.
	 */
	public void onStateLoaded(LicenseWizardState state) {

	}

	/**
	 * Sets the title before calling refresh so the host sees the new title together with the new
	 * panel.
	 */
	private void showValidLicense(LicenseResult result) {
		this.title = "Your license key was successfully validated.";
		fillLicenseDetails(result);
		fillNameFields();

		this.stackLayout.topControl = this.validPanel;
		wizardHost.refresh();
	}

	/**
	 * Outcome order: the lookup returned null and the key is known gives the upgrade message; null
	 * and unknown gives the invalid-key error; a license with an inactive status gives its status
	 * and details; anything else counts as valid. isKnownKey is consulted only when the lookup
	 * returned null.
	 */
	private void reset() {
		// Drops the previous key's license from the error panel before choosing an outcome.
		errorPanel.setLicense(null);
		errorPanel.hideDetails();
		currentLicense = null;

		// A decoding exception is logged and leaves currentLicense null, which then takes the
		// upgrade or invalid-key branch.
		try {
			currentLicense = licenseContext.findLicense(licenseKey);
		} catch (Exception e) {
			Logger.error(e, "Unable to decode license.");
		}

		if (currentLicense == null && licenseContext.isKnownKey(licenseKey)) {
			showUpgradeNeeded();
		} else if (currentLicense == null) {
			showInvalidKeyError();
		} else if (!currentLicense.getStatus().isActive()) {
			showLicenseStatus();
		} else {
			showValidLicense(currentLicense);
		}

		// Changing topControl takes effect only after the container is laid out again; passing
		// true twice also re-lays out all descendants.
		pageContainer.layout(true, true);
	}

	private void showInvalidKeyError() {
		this.title = "Invalid license key";

		// Details stay hidden because there is no license to describe.
		errorPanel.setErrorMessage("Please make sure you have copied all text between and including the --- markers at the start and end of the license key.");
		errorPanel.hideDetails();

		this.stackLayout.topControl = errorPanel;
		wizardHost.refresh();
	}

	/**
	 * Title and message both come from the license's status; the license itself is handed to the
	 * error panel so it can show details.
	 */
	private void showLicenseStatus() {
		this.title = currentLicense.getStatus().getTitle();
		errorPanel.setLicense(currentLicense);
		errorPanel.setErrorMessage(currentLicense.getStatus().getDescription());
		errorPanel.showDetails();

		this.stackLayout.topControl = errorPanel;
		wizardHost.refresh();
	}

	private void showUpgradeNeeded() {

		this.title = "Please update Dataforge";

		// Details are shown while the panel still holds the null license set at the start of
		// reset.
		errorPanel.setErrorMessage("It looks like you have a license key that is only recognized by newer versions of Dataforge. <a href=\"" + Links.DOWNLOAD_ALL_EDITIONS + "\">Click here</a> to download the latest version Dataforge version from our site.");
		errorPanel.showDetails();

		this.stackLayout.topControl = errorPanel;
		wizardHost.refresh();
	}

	/**
	 * Builds both panels once; the error panel starts on top, empty, until the first lookup.
	 */
	private void createControl(Composite parent) {
		this.pageContainer = new Composite(parent, SWT.NONE);
		pageContainer.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(450, 250).create());
		pageContainer.setLayout(stackLayout);

		this.validPanel = createDetailsPanel(pageContainer);
		this.errorPanel = new ErrorPanel(pageContainer);

		this.stackLayout.topControl = this.errorPanel;
	}

	/**
	 * Three-column grid. The first row is the tick image plus a caption spanning two columns.
	 * Every later row is a first-column cell, a caption label and a read-only text field. The
	 * first of each pair of new Labels stays blank and fills column one.
	 */
	private Composite createDetailsPanel(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(LayoutBuilder.swtDefaults().numColumns(3).equalWidth(false).margins(10, 10).create());
		composite.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(450, 250).create());

		final Label exclamationPoint = new Label(composite, SWT.NONE);
		exclamationPoint.setImage(ImageLoader.getImage("/t3/utils/fi/32x32/tick.png"));
		exclamationPoint.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).create());

		Label message = new Label(composite, SWT.NONE);
		message.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).span(2, 1).grab(false, false).create());
		message.setText("This software is licensed for:");

		// Takes the first cell of the name row; its fixed preferred width sets the width of column
		// one for all rows.
		FixedWidthComposite textContainer = new FixedWidthComposite(this, composite, SWT.NONE);

		// First name
		Label l;
		l = new Label(composite, SWT.NONE);
		l.setText("First Name:");
		// The factory's control is cast to Text; the fields are read-only displays.
		firstNameText = (Text) ControlFactory.FLAT_TABLE.create(composite);
		firstNameText.setEditable(false);
		firstNameText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

		// Last name
		l = new Label(composite, SWT.NONE);
		l = new Label(composite, SWT.NONE);
		l.setText("Last Name:");
		lastNameText = (Text) ControlFactory.FLAT_TABLE.create(composite);
		lastNameText.setEditable(false);
		lastNameText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

		// Email
		l = new Label(composite, SWT.NONE);
		l = new Label(composite, SWT.NONE);
		l.setText("Email:");
		emailText = (Text) ControlFactory.FLAT_TABLE.create(composite);
		emailText.setEditable(false);
		emailText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

		l = new Label(composite, SWT.NONE);
		l = new Label(composite, SWT.NONE);
		l.setText("Customer name:");
		customerNameText = (Text) ControlFactory.FLAT_TABLE.create(composite);
		customerNameText.setEditable(false);
		customerNameText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());


		l = new Label(composite, SWT.NONE);
		l = new Label(composite, SWT.NONE);
		l.setText("Company name:");
		companyNameText = (Text) ControlFactory.FLAT_TABLE.create(composite);
		companyNameText.setEditable(false);
		companyNameText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());


		l = new Label(composite, SWT.NONE);
		l = new Label(composite, SWT.NONE);
		l.setText("Expiration date:");
		expirationText = (Text) ControlFactory.FLAT_TABLE.create(composite);
		expirationText.setEditable(false);
		expirationText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

		l = new Label(composite, SWT.NONE);
		l = new Label(composite, SWT.NONE);
		l.setText("Licensed Users:");
		usersText = (Text) ControlFactory.FLAT_TABLE.create(composite);
		usersText.setEditable(false);
		usersText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());


		l = new Label(composite, SWT.NONE);
		l = new Label(composite, SWT.NONE);
		l.setText("Licensed editions:");
		editionsText = (Text) ControlFactory.FLAT_TABLE.create(composite);
		editionsText.setEditable(false);
		editionsText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

		l = new Label(composite, SWT.NONE);
		l = new Label(composite, SWT.NONE);
		l.setText("License status:");
		statusText = (Text) ControlFactory.FLAT_TABLE.create(composite);
		statusText.setEditable(false);
		statusText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

		// Fills the first cell of a new row after the status row.
		new Label(composite, SWT.NONE);

		return composite;
	}

	/**
	 * SWT's setText rejects null, so this must run only after onLicenseChanged has stored the
	 * names.
	 */
	public void fillNameFields() {
		firstNameText.setText(firstName);
		lastNameText.setText(lastName);
		emailText.setText(email);
	}

	/**
	 * A null or none license blanks every field and shows "No license details". Otherwise the
	 * edition names are joined and the status title is set, then the visitor fills the remaining
	 * four fields by license kind.
	 */
	public void fillLicenseDetails(LicenseResult license) {
		if (license == null || license.isNone()) {
			customerNameText.setText("");
			companyNameText.setText("");
			expirationText.setText("");
			usersText.setText("");
			editionsText.setText("");
			statusText.setText("No license details");
		} else {
			StringBuilder e = new StringBuilder();
			for (Edition edition : license.getEditions()) {
				// The separator goes only before the second and later names, e.g. two editions
				// give "A, B".
				if (e.length() > 0) e.append(", ");
				e.append(edition.getFullAppName());
			}
			editionsText.setText(e.toString());
			statusText.setText(license.getStatus().getTitle());
			// The visitor writes the customer, company, users and expiration fields that this
			// method does not set.
			license.accept(new LicenseDetailsVisitor(this));
		}
	}

	/**
	 * Forwards to onStateLoaded, which has an empty body.
	 */
	@Override
	public void saveSettings(Serializable settings) {
		onStateLoaded((LicenseWizardState) settings);
	}

	/**
	 * The state must be a LicenseWizardState, or the cast throws ClassCastException; this is where
	 * a changed key triggers a new lookup.
	 */
	@Override
	public void loadSettings(Serializable settings) {
		onLicenseChanged((LicenseWizardState) settings);
	}
}
