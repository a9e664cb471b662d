/*
 * Runs the license setup wizard and applies its result. open starts a WizardDialog at
 * WizardStep.START with a fresh state and applies the state only when the dialog ends at FINISH.
 * handleLicenseType then starts a non-commercial or trial period, or installs a key, through the
 * same LicenseManager the LicenseContext was built from.
 */
package t3.dataman.license;

import t3.common.lic.IdentityGathering;
import t3.common.lic.LicenseIdentity;
import t3.common.lic.LicenseManager;
import t3.common.lic.dialog.LicenseImporter;
import t3.dataman.ui.wizard.WizardDialog;
import app.utils.Application;

public class LicenseWizard {
	private LicenseManager licenseManager = new LicenseManager();
	/**
	 * Created from licenseManager at construction, so its flags are fixed before the wizard runs.
	 */
	private LicenseContext licenseContext = new LicenseContext(Application.getAppInfo(), licenseManager);

	public boolean open() {
		LicenseWizardState startingState = new LicenseWizardState();
		WizardDialog wizard = new WizardDialog("Dataforge: Let's get started!", this.licenseContext, WizardStep.START, startingState);

		// Any other ending step leaves the license state untouched.
		if(wizard.open() != WizardStep.FINISH) {
			return false;
		}

		return applyResult((LicenseWizardState) wizard.getState());
	}

	/**
	 * Always returns true once the dialog has finished.
	 */
	public boolean applyResult(LicenseWizardState result) {
		handleLicenseType(result);
		return true;
	}

	/**
	 * Saves the names and email with the manager's primary license, after the key has been
	 * installed; skipped when the customer info is not valid.
	 */
	private void recordIdentity(LicenseWizardState result) {
		if (result.customerInfo.isValid()) {
			LicenseImporter licenseImporter = new LicenseImporter();
			licenseImporter.saveLicense(result.customerInfo.firstName, result.customerInfo.lastName, result.customerInfo.email, this.licenseManager.getPrimaryLicense());
		}
	}

	private void handleLicenseType(LicenseWizardState result) {
		// No chosen type means nothing is applied.
		if (result.licenseType == null) {
			return;
		}

		switch (result.licenseType) {
			case NonCommercial:
				if (result.customerInfo.isValid()) IdentityGathering.gatherIdentity(result.customerInfo, LicenseIdentity.SETUP_WIZARD);
				licenseManager.startNonCommercial();
				// Uses the nonCommercialAllowed flag captured when this wizard object was built.
				licenseManager.setNonCommercialAllowed(this.licenseContext.nonCommercialAllowed);
				break;
			case Trial:
				if (result.customerInfo.isValid()) IdentityGathering.gatherTrialIdentity(null, result.customerInfo);
				licenseManager.startTrial();
				// falls through: a key entered with the trial is installed as well
			case Registered:
				// A trial or registered choice without a key installs nothing; a trial is still
				// started.
				if (result.licenseKey != null) {
					licenseManager.installLicense(result.licenseKey);
					recordIdentity(result);
				}
				break;
		}
	}
}
