/*
 * Steps the licence wizard's state machine from START, checking where next leads and whether
 * canContinue lets the user move on. Each test points user.home at a temporary directory, reloads
 * AppSettings and AppInfo from it, and restores the old value afterwards, so every test starts
 * from settings read in an empty directory.
 */
package t3.dataman.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppInfo;
import t3.common.lic.LicenseManager;
import t3.utils.settings.AppSettings;

/**
 * The licence wizard's way through its steps: it passes on while a licence is active, and an
 * expired trial can neither be started again nor be passed with a key.
 */
class LicenseWizardStepsTest {
	@TempDir
	Path home;
	private String userHome;

	@BeforeEach
	void freshHome() {
		// Kept so that restoreHome can put the property back for later tests in the same JVM.
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		// Settings and app info load only after the property changes, so they read from the
		// temporary home.
		AppSettings.load();
		AppInfo.initialize();
	}

	@AfterEach
	void restoreHome() {
		System.setProperty("user.home", userHome);
	}

	private static LicenseContext context() {
		return new LicenseContext(AppInfo.getInstance(), new LicenseManager());
	}

	@Test
	void runningTrialPassesOn() {
		AppInfo.startEvaluation();
		assertEquals(WizardStep.FINISH, WizardStep.START.next(context(), new LicenseWizardState()));
	}

	@Test
	void expiredTrialMustChooseAnotherLicense() {
		// Placing the start TRIAL_DAYS days back puts today exactly at the limit, which the wizard
		// already treats as expired.
		AppSettings.getInstance().setTrialStart(LocalDate.now().minusDays(LicenseManager.TRIAL_DAYS));
		LicenseContext context = context();
		LicenseWizardState state = new LicenseWizardState();
		assertEquals(WizardStep.OPTIONS, WizardStep.START.next(context, state));

		state.licenseType = LicenseType.Trial;
		assertFalse(WizardStep.OPTIONS.canContinue(context, state));

		state.licenseType = LicenseType.Registered;
		assertTrue(WizardStep.OPTIONS.canContinue(context, state));
		assertEquals(WizardStep.LICENSE_KEY, WizardStep.OPTIONS.next(context, state));
		state.licenseKey = "--- BEGIN LICENSE ---\nAAAA\n--- END LICENSE ---";
		// The key body is not a valid licence, so the status step does not let the wizard pass.
		assertFalse(WizardStep.LICENSE_STATUS.canContinue(context, state), "a key never passes");
	}
}
