/*
 * Steps of the trial renewal: customer info, then a page confirming the renewal, then FINISH,
 * which has no page. Renewal is allowed only when the context's evaluationUsed flag is set and the
 * application settings show no earlier renewal. When it is not allowed, the first step still shows
 * its page, but with a different notice, and it blocks continuing.
 */
package t3.dataman.license;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.ui.wizard.Step;
import t3.dataman.ui.wizard.WizardHost;
import t3.dataman.ui.wizard.WizardPage2;
import t3.utils.settings.AppSettings;

/**
 * The steps of the trial renewal: name and email, then the confirmation. A trial is renewed once,
 * and only a trial that was started.
 */
enum RenewalStep implements Step<RenewalStep, LicenseWizardState> {
	EMAIL_FOR_TRIAL_RENEWAL {
		@Override
		public WizardPage2<LicenseWizardState> createPage(Object context, Composite parent, WizardHost host) {
			String notice = isRenewalAllowed((LicenseContext) context)
					? "Please tell us who you are to renew your trial."
					: "Your trial cannot be renewed: a trial is renewed once, and only after it was started.";
			// No acknowledgement text means no check box, so state.acknowledged plays no part in
			// renewal.
			return new CustomerInfoPage("Renew your trial", notice, null, parent, host);
		}

		@Override
		public boolean canContinue(Object context, LicenseWizardState state) {
			// Unlike the non-commercial step, no confirmation is needed: permission and valid
			// customer info are enough.
			return isRenewalAllowed((LicenseContext) context) && state.customerInfo.isValid();
		}

		@Override
		public RenewalStep next(Object context, LicenseWizardState state) {
			return TRIAL_RENEWED;
		}
	},
	TRIAL_RENEWED {
		@Override
		public WizardPage2<LicenseWizardState> createPage(Object context, Composite parent, WizardHost host) {
			return new TrialRenewedPage((LicenseContext) context, parent, host);
		}

		@Override
		public RenewalStep next(Object context, LicenseWizardState state) {
			return FINISH;
		}
	},
	FINISH {
		@Override
		public RenewalStep next(Object context, LicenseWizardState state) {
			return FINISH;
		}
	};

	static boolean isRenewalAllowed(LicenseContext context) {
		// A trial that was never used gives false, and so does one already renewed; only a used,
		// not yet renewed trial gives true. The settings are read again on each call.
		return context.evaluationUsed && !AppSettings.getInstance().isTrialRenewed();
	}

	@Override
	public boolean hasPage() {
		return this != FINISH;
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
