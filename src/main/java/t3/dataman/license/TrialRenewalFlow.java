/*
 * Runs the license-manager wizard for a trial renewal, starting at the trial-renewal email step.
 * When the wizard ends on FINISH, it records the renewal for the given feature with the entered
 * customer details and saves the renewal in the license manager. Any other outcome returns false,
 * and nothing is recorded.
 */
package t3.dataman.license;

import t3.common.lic.IdentityGathering;
import t3.common.lic.LicenseManager;
import t3.dataman.ui.wizard.WizardDialog;
import app.utils.AppInfo;
import app.utils.Feature;

public class TrialRenewalFlow {
  private final Feature identitySource;
  private final LicenseManager licenseInfo = new LicenseManager();
  private final LicenseContext licenseModel;

  public TrialRenewalFlow(Feature identitySource) {
    this.identitySource = identitySource;
    // The model shares this flow's license manager, so the wizard and completeRenewal work on the
    // same instance.
    licenseModel = new LicenseContext(AppInfo.getProductInfo(),licenseInfo);
  }

  public boolean open() {
    LicenseWizardState state = new LicenseWizardState();
    WizardDialog<RenewalStep, LicenseWizardState> wizard = new WizardDialog<>(
        "License Manager",
        licenseModel,
        RenewalStep.EMAIL_FOR_TRIAL_RENEWAL,
        state
    );

    // Any closing step other than FINISH counts as not completed.
    boolean completed = wizard.open() == RenewalStep.FINISH;
    if(!completed) {
      return false;
    }
    completeRenewal(wizard.getState());
    return true;
  }

  /**
   * The renewal is recorded before it is saved; this always returns true, so open's answer comes
   * only from the wizard result.
   */
  public boolean completeRenewal(LicenseWizardState state) {
    IdentityGathering.recordTrialRenewal(identitySource, state.customerInfo);
    licenseInfo.saveTrialRenewal();
    return true;
  }
}
