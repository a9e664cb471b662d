package t3.dataman.license;

import org.eclipse.swt.widgets.Composite;

import t3.common.lic.LicenseResult;
import t3.dataman.ui.wizard.Step;
import t3.dataman.ui.wizard.WizardHost;
import t3.dataman.ui.wizard.WizardPage2;

/**
 * The steps of the licence wizard shown at start. While the licence the application runs under is
 * active (a running trial, the non-commercial licence or a registered licence) it passes on to
 * FINISH without showing anything. Otherwise the user chooses: the trial, when it was never used;
 * non-commercial use, after giving name and email and confirming the use; or a license key, which
 * finishes only when its licence is valid and active.
 */
enum WizardStep implements Step<WizardStep, LicenseWizardState> {
	START {
		@Override
		public WizardStep next(Object context, LicenseWizardState state) {
			return ((LicenseContext) context).activeLicense.getStatus().isActive() ? FINISH : OPTIONS;
		}
	},
	OPTIONS {
		@Override
		public WizardPage2<LicenseWizardState> createPage(Object context, Composite parent, WizardHost host) {
			return new OptionsPanel((LicenseContext) context, parent, host);
		}

		@Override
		public boolean canContinue(Object context, LicenseWizardState state) {
			return state.licenseType != null && OptionsPanel.isAllowed((LicenseContext) context, state.licenseType);
		}

		@Override
		public WizardStep next(Object context, LicenseWizardState state) {
			if (state.licenseType == LicenseType.NonCommercial) {
				return CUSTOMER_INFO;
			}
			if (state.licenseType == LicenseType.Registered) {
				return LICENSE_KEY;
			}
			// The trial starts without a key.
			state.licenseKey = null;
			return FINISH;
		}
	},
	CUSTOMER_INFO {
		@Override
		public WizardPage2<LicenseWizardState> createPage(Object context, Composite parent, WizardHost host) {
			return new CustomerInfoPage("Register for non-commercial use",
					"The Core edition is free for non-commercial use. Please tell us who you are.",
					"I confirm that I will use this software for non-commercial purposes only.", parent, host);
		}

		@Override
		public boolean canContinue(Object context, LicenseWizardState state) {
			return state.customerInfo.isValid() && state.acknowledged;
		}

		@Override
		public WizardStep next(Object context, LicenseWizardState state) {
			state.licenseKey = null;
			return NON_COMMERCIAL_READY;
		}
	},
	NON_COMMERCIAL_READY {
		@Override
		public WizardPage2<LicenseWizardState> createPage(Object context, Composite parent, WizardHost host) {
			return new LicenseReadyPage((LicenseContext) context, parent, host);
		}

		@Override
		public WizardStep next(Object context, LicenseWizardState state) {
			return FINISH;
		}
	},
	LICENSE_KEY {
		@Override
		public WizardPage2<LicenseWizardState> createPage(Object context, Composite parent, WizardHost host) {
			return new LicenseKeyPage(parent, host);
		}

		@Override
		public boolean canContinue(Object context, LicenseWizardState state) {
			return state.licenseKey != null && state.customerInfo.isValid();
		}

		@Override
		public WizardStep next(Object context, LicenseWizardState state) {
			return LICENSE_STATUS;
		}
	},
	LICENSE_STATUS {
		@Override
		@SuppressWarnings("unchecked")
		public WizardPage2<LicenseWizardState> createPage(Object context, Composite parent, WizardHost host) {
			return new LicenseStatusPage((LicenseContext) context, parent, host);
		}

		/**
		 * Only a key whose licence is valid and active goes on.
		 */
		@Override
		public boolean canContinue(Object context, LicenseWizardState state) {
			LicenseResult license = ((LicenseContext) context).findLicense(state.licenseKey);
			return license != null && license.isValid() && license.getStatus().isActive();
		}

		@Override
		public WizardStep next(Object context, LicenseWizardState state) {
			return FINISH;
		}
	},
	FINISH {
		@Override
		public WizardStep next(Object context, LicenseWizardState state) {
			return FINISH;
		}
	};

	@Override
	public boolean hasPage() {
		return this != START && this != FINISH;
	}

	@Override
	public WizardPage2<LicenseWizardState> createPage(Object context, Composite parent, WizardHost host) {
		throw new IllegalStateException(this + " has no page");
	}

	@Override
	public boolean isFinish() {
		return this == FINISH;
	}
}
