/*
 * Runs the license-manager wizard for non-commercial use, starting at the email step. When the
 * wizard ends on FINISH, it records the customer details, saves the license manager and sets the
 * non-commercial flag from the model. Any other outcome returns false, and nothing is recorded.
 */
package t3.dataman.license;

import t3.common.lic.IdentityGathering;
import t3.common.lic.LicenseIdentity;
import t3.common.lic.LicenseManager;
import t3.dataman.ui.wizard.WizardDialog;
import app.utils.AppInfo;

public class NonCommercialLicenseFlow {
  private LicenseManager licenseInfo = new LicenseManager();
  private LicenseContext licenseModel = new LicenseContext(AppInfo.getProductInfo(),licenseInfo);
  private final LicenseIdentity identityService;

  public NonCommercialLicenseFlow(LicenseIdentity identityService) {
    this.identityService = identityService;
  }

  public boolean open() {
    LicenseWizardState state = new LicenseWizardState();
    WizardDialog<NonCommercialStep, LicenseWizardState> wizard = new WizardDialog<>(
        "License Manager",
        licenseModel,
        NonCommercialStep.EMAIL_FOR_NON_COMMERCIAL,
        state
    );

    // Any closing step other than FINISH counts as not completed.
    boolean completed = wizard.open() == NonCommercialStep.FINISH;
    if(!completed) {
      return false;
    }
    completeRegistration(wizard.getState());
    return true;
  }

  /**
   * Records identity first, then saves, then sets the flag; it always returns true, so open's
   * answer comes only from the wizard result.
   */
  public boolean completeRegistration(LicenseWizardState state) {
    IdentityGathering.recordNonCommercialUse(state.customerInfo,identityService);
    licenseInfo.save();
    licenseInfo.setNonCommercialAllowed(licenseModel.nonCommercialAllowed);
    return true;
  }
}
