/*
 * Steps of the non-commercial registration: a customer info page with a confirmation box, then a
 * ready page, then FINISH, which has no page. Every step casts the context to LicenseContext. When
 * the context does not allow non-commercial use, the first step still shows its page, but with a
 * different notice, and it never lets the user continue.
 */
package t3.dataman.license;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.ui.wizard.Step;
import t3.dataman.ui.wizard.WizardHost;
import t3.dataman.ui.wizard.WizardPage2;

/**
 * The steps of the non-commercial registration: name, email and the confirmation of
 * non-commercial use, then the confirmation that the licence is ready.
 */
enum NonCommercialStep implements Step<NonCommercialStep, LicenseWizardState> {
	EMAIL_FOR_NON_COMMERCIAL {
		@Override
		public WizardPage2<LicenseWizardState> createPage(Object context, Composite parent, WizardHost host) {
			// Only the notice depends on whether the context allows non-commercial use; the page
			// is built in both cases.
			String notice = ((LicenseContext) context).nonCommercialAllowed
					? "The Core edition is free for non-commercial use. Please tell us who you are."
					: "Non-commercial use is not available for this installation.";
			return new CustomerInfoPage("Register for non-commercial use", notice,
					"I confirm that I will use this software for non-commercial purposes only.", parent, host);
		}

		@Override
		public boolean canContinue(Object context, LicenseWizardState state) {
			// All three conditions must hold; when the use is not allowed, the step blocks
			// whatever is entered.
			return ((LicenseContext) context).nonCommercialAllowed && state.customerInfo.isValid() && state.acknowledged;
		}

		@Override
		public NonCommercialStep next(Object context, LicenseWizardState state) {
			return READY;
		}
	},
	READY {
		@Override
		public WizardPage2<LicenseWizardState> createPage(Object context, Composite parent, WizardHost host) {
			return new LicenseReadyPage((LicenseContext) context, parent, host);
		}

		@Override
		public NonCommercialStep next(Object context, LicenseWizardState state) {
			return FINISH;
		}
	},
	FINISH {
		@Override
		public NonCommercialStep next(Object context, LicenseWizardState state) {
			// FINISH leads to itself, so asking for a step after the end stays at the end.
			return FINISH;
		}
	};

	@Override
	public boolean hasPage() {
		// FINISH is the only step without a page, and it is the only one left with the default
		// createPage, which throws.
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
