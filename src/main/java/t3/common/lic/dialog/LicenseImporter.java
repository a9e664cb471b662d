/*
 * Registers a licence key typed by the user, resets the installed licence, and reports results
 * back through the attached LicenseManagementDialog. Registration normalizes the key, checks the
 * name and email fields, and verifies the key. Only for an active status does it replace the
 * stored licence, save the user's details in AppSettings and refresh the dialog. saveLicense then
 * fills the package fields through LicenseDataCollector, builds a JSON document and posts it on a
 * background thread. attachDialog must run before registerLicense or resetLicense, since both
 * report through the dialog.
 */
package t3.common.lic.dialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.commons.validator.routines.EmailValidator;
import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.pmw.tinylog.Logger;

import t3.common.lic.LicenseKeyUtils;
import t3.common.lic.LicenseManager;
import t3.common.lic.LicenseResult;
import app.utils.AppInfo;
import t3.utils.settings.AppSettings;

public class LicenseImporter implements AppState {
	private LicenseManagementDialog dialog;

	private LicenseManager licenseManager;

	/**
	 * These defaults are what gets sent for any licence that is not a full one, because
	 * LicenseDataCollector writes these fields only for full licences.
	 */
	String customerName = "";
	String company = "";

	String edition = "";
	int numberUsers = 0;
	String licenseKey = "";
	Date validFrom = new Date();
	Date validUntil = new Date();

	public LicenseImporter() {
		this.licenseManager = new LicenseManager();
	}

	public void attachDialog(LicenseManagementDialog dialog) {

		this.dialog = dialog;

		this.dialog.setImporter(this);
	}

	@Override
	public void registerLicense(
		String rawLicenseKey,
		String firstName,
		String lastName,
		String email) {
		String keyToImport = LicenseKeyUtils.normalize(rawLicenseKey);

		// The email must pass the commons-validator check and both names must be non-empty;
		// otherwise the key is not verified at all.
		if (EmailValidator.getInstance().isValid(email)
			&& !firstName.isEmpty() && !lastName.isEmpty()) {
			try {
				LicenseResult licenseResult = licenseManager.verify(keyToImport);

				if (licenseResult.getStatus().isActive()) {
					// The old licence is removed and the new key stored only after verification
					// returned an active status, so a rejected key leaves the installed licence in
					// place.
					licenseManager.removeLicense();
					licenseManager.storeLicense(keyToImport);

					saveLicense(firstName, lastName, email, licenseResult);
					dialog.showLicense(licenseResult);
					dialog.loadUserInfo();
				} else {
					dialog.showError(licenseResult.getStatus().getDescription());

				}
			} catch (SecurityException e) {
				Logger.error(e, "import of the registered license failed");
				dialog.showError("Your license key seems to be corrupted. "
					+ "Make sure you have copied all text between and including the --- "
					+ "markers at the start and end of the license key.");
			} catch (Exception e) {
				if (licenseManager.isNewerVersionKey(keyToImport)) {
					dialog.showError(
						"This license key is only recognized by newer versions of Acme Workbench.");
				}
			}
		} else {
			dialog.showError("First Name, Last Name and Email are mandatory fields.");
		}
	}

	@Override
	public void resetLicense() {
		licenseManager.removeLicense();

		AppSettings.getInstance().setFirstName("");
		AppSettings.getInstance().setLastName("");
		AppSettings.getInstance().setEmail("");
		AppSettings.getInstance().save();

		dialog.showLicense(licenseManager.getLicense());
		dialog.loadUserInfo();
	}

	public void saveLicense(
		String firstName, String lastName, String email,
		LicenseResult licenseResult) {

		AppSettings.getInstance().setFirstName(firstName);
		AppSettings.getInstance().setLastName(lastName);
		AppSettings.getInstance().setEmail(email);
		AppSettings.getInstance().save();

		// Must run before the document is built, because the visitor writes the customer, company,
		// edition, user count, dates and key that are appended below.
		licenseResult.accept(new LicenseDataCollector(this));

		Document doc = new Document();
		doc.append("firstName", firstName)
			.append("lastName", lastName)
			.append("email", email)
			.append("version", AppInfo.getInstance().getVersion())
			.append("customerName", customerName)
			.append("companyName", company)
			.append("edition", edition)
			.append("numberUsers", numberUsers)
			.append("validFrom", validFrom)
			.append("validUntil", validUntil)
			.append("licenseKey", licenseKey);

		String doc_json = doc.toJson(JsonWriterSettings.builder()
			.indent(true).build());

		try {
			// The indented JSON is URL-encoded and becomes the value of a form field named lr.
			doc_json = "lr=" + URLEncoder.encode(doc_json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.error("Could not send Document due to unsupported encoding (UTF-8)\n" + e);
		}

		// Posting runs on its own thread, so the dialog does not wait for the network call.
		new Thread(new LicenseRegistrationPoster(this, doc_json))
			.start();

	}

}
