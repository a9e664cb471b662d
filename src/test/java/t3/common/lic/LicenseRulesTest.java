/*
 * Checks the licence rules applied at start, each test on its own temporary folder set as
 * user.home. Setup swaps user.home, then calls start, which repeats the program's start order:
 * initialize, load settings, refresh the licence, and begin a trial only for an evaluation build
 * that holds no licence. Tests then change the saved trial start or key, save, and call start
 * again to see how the next start reads them.
 */
package t3.common.lic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.settings.AppSettings;

/**
 * The licence rules the start rests on, each on a fresh home folder: the first start begins the
 * trial, an expired trial is refused, a key is refused, and the free tier holds no paid feature.
 */
class LicenseRulesTest {
	/**
	 * A key in block form; the tests only check that it is refused, not what it holds.
	 */
	private static final String KEY = "--- BEGIN LICENSE ---\nQ3VzdG9tZXI6IEFjbWU=\nU2lnbmF0dXJlOiAwMDAw\n--- END LICENSE ---";

	/**
	 * The field is not static, so JUnit makes a new folder for each test.
	 */
	@TempDir
	Path home;
	private String userHome;

	@BeforeEach
	void freshHome() {
		// Kept so restoreHome can put the real home back; otherwise later code in the same JVM
		// would see a path that JUnit deletes after the test.
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		// Each test therefore begins with one start already done on the fresh home, which starts
		// the trial.
		start();
	}

	@AfterEach
	void restoreHome() {
		System.setProperty("user.home", userHome);
	}

	/** What Studio3TApp.main does with the licence: settings, then the evaluation check. */
	private static void start() {
		AppInfo.initialize();
		AppSettings.load();
		AppInfo.refreshLicense();
		// A trial is begun only when no licence was found, so a second start keeps the saved trial
		// start date instead of moving it to today.
		if (AppInfo.isEvaluation() && !AppInfo.hasLicense()) {
			AppInfo.startEvaluation();
		}
	}

	@Test
	void firstStartBeginsTheTrialWithAllFeatures() {
		assertTrue(AppInfo.hasLicense());
		assertTrue(AppInfo.getLicense().isEvaluation());
		// A trial begun today has all TRIAL_DAYS left.
		assertEquals(LicenseManager.TRIAL_DAYS, ((EvaluationLicense) AppInfo.getLicense()).getRemainingDays());
		assertTrue(AppInfo.hasFeature(Feature.SQL_MIGRATION));

		// A second start on the same home finds the saved trial and so skips startEvaluation.
		start();
		assertEquals(LocalDate.now(), AppSettings.getInstance().getTrialStart(), "the trial is kept, not restarted");
	}

	@Test
	void expiredTrialIsRefusedAndNotRestarted() {
		// A start exactly TRIAL_DAYS ago counts as expired, as the assertions below require.
		AppSettings.getInstance().setTrialStart(LocalDate.now().minusDays(LicenseManager.TRIAL_DAYS));
		AppSettings.getInstance().save();

		// hasLicense is false here, so start calls startEvaluation, which must leave the expired
		// trial in place rather than begin a new one.
		start();
		assertFalse(AppInfo.hasLicense());
		assertTrue(AppInfo.getLicense().isExpired());
		assertFalse(AppInfo.hasFeature(Feature.SQL_IMPORT));
		assertFalse(new LicenseManager().getActiveLicense().getStatus().isActive());

		// Called twice; the days left still equal TRIAL_DAYS, so the second renewal adds nothing.
		new LicenseManager().saveTrialRenewal();
		new LicenseManager().saveTrialRenewal();
		AppInfo.refreshLicense();
		assertEquals(LicenseManager.TRIAL_DAYS, ((EvaluationLicense) AppInfo.getLicense()).getRemainingDays(), "renewed once");
	}

	@Test
	void everyKeyIsRefused() {
		LicenseManager manager = new LicenseManager();
		// verify throws SecurityException for this key, while findLicense returns null instead of
		// throwing.
		assertThrows(SecurityException.class, () -> manager.verify(KEY));
		assertNull(manager.findLicense(KEY));

		// installLicense must not throw here; the test only checks that nothing was stored.
		manager.installLicense(KEY);
		assertNull(AppSettings.getInstance().getLicenseKey(), "a refused key is not installed");

		// Writes the key straight into the settings, past installLicense, with a trial begun 30
		// days ago, to see how a start treats a stored key.
		AppSettings.getInstance().setLicenseKey(KEY);
		AppSettings.getInstance().setTrialStart(LocalDate.now().minusDays(30));
		AppSettings.getInstance().save();
		start();
		// isLicensed is true for the stored key while hasLicense stays false.
		assertTrue(AppInfo.isLicensed());
		assertFalse(AppInfo.hasLicense());
		LicenseResult license = AppInfo.getLicenseResult();
		// The activator gets the stored key, the product, and whether the result is expired or
		// none, and still decides not to activate.
		assertFalse(new LicenseActivator(AppInfo.getLicenseKey(), license.getProduct(), license.isExpired() || license.isNone()).shouldActivate());
	}

	@Test
	void nonCommercialUseHoldsNoPaidFeature() {
		// With the trial begun 30 days back, the core licence found afterwards comes from
		// startNonCommercial.
		AppSettings.getInstance().setTrialStart(LocalDate.now().minusDays(30));
		new LicenseManager().startNonCommercial();
		AppInfo.refreshLicense();

		assertTrue(AppInfo.hasLicense());
		assertTrue(AppInfo.getLicense() instanceof CoreLicense);
		// Looping over values() covers each Feature constant; the name becomes the failure
		// message.
		for (Feature feature : Feature.values()) {
			assertFalse(AppInfo.hasFeature(feature), feature.name());
		}
	}
}
