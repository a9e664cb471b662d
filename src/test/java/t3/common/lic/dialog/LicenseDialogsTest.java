/*
 * Drives the licence dialogs through the main window opened on a temporary home. Each test queues
 * handlers on DialogSteps, keyed by the start of a dialog title, before the menu entry or feature
 * check that raises those dialogs, so they are ready when the dialogs appear. Afterwards it checks
 * that every queued step ran, then what the settings and licence now hold. Dialogs are answered by
 * pressing their buttons by label, so the labels must match exactly, mnemonic ampersands included.
 */
package t3.common.lic.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppInfo;
import app.utils.Feature;
import t3.common.lic.CoreLicense;
import t3.common.lic.LicenseManager;
import t3.dataman.ui.DialogSteps;
import t3.dataman.ui.ToolsWindow;
import t3.utils.settings.AppSettings;

/**
 * The licence dialogs as the main window reaches them: the licence manager from the Help menu
 * refuses a key, an expired trial is renewed once at a feature check and then only leads to the
 * licence manager, and the non-commercial and trial renewal wizards of the Help menu.
 */
class LicenseDialogsTest {
	/**
	 * A key in block form; the tests only need it refused.
	 */
	private static final String KEY = "--- BEGIN LICENSE ---\nQ3VzdG9tZXI6IEFjbWU=\n--- END LICENSE ---";

	@TempDir
	Path home;
	/**
	 * Main window, display and connection, opened for each test on the temporary home and closed
	 * in close().
	 */
	private ToolsWindow tools;
	private DialogSteps steps;

	@BeforeEach
	void open() {
		tools = ToolsWindow.open(home);
		// The steps watch this window's display for dialogs; close() stops them before the window
		// goes.
		steps = new DialogSteps(tools.display);
	}

	@AfterEach
	void close() {
		steps.stop();
		tools.close();
	}

	/**
	 * Queues action for a dialog whose title starts with titleStart; tests list them in the order
	 * the dialogs are expected.
	 */
	private void on(String titleStart, Consumer<Shell> action) {
		steps.on(titleStart, action);
	}

	private void chooseHelp(String entry) {
		// Picks entry from the Help menu of the main shell; labels are matched as written, so they
		// keep their & mnemonics.
		DialogSteps.choose(tools.window.getShell(), "&Help", entry);
	}

	private void expireTrial() {
		// Puts the start two trial lengths back and the end at yesterday, so the trial counts as
		// ended by either date; refreshLicense makes AppInfo see the change without a restart.
		AppSettings.getInstance().setTrialStart(LocalDate.now().minusDays(2 * LicenseManager.TRIAL_DAYS));
		AppSettings.getInstance().setTrialEnd(LocalDate.now().minusDays(1));
		AppInfo.refreshLicense();
	}

	@Test
	void licenseManagerRefusesAKeyAndKeepsTheProgramRunning() {
		AppInfo.startEvaluation();
		// Two License Management handlers are queued: the first starts the import, the second
		// closes the manager after the error dialog.
		on("License Management", shell -> DialogSteps.press(shell, "&Import new license"));
		on("Import License", shell -> {
			DialogSteps.fill(shell, KEY, "Ada", "Lovelace", "ada@example.org");
			DialogSteps.press(shell, "OK");
		});
		on("Error", shell -> DialogSteps.press(shell, "OK"));
		on("License Management", shell -> DialogSteps.press(shell, "OK"));
		chooseHelp("&License Manager...");
		// done tells whether every queued step ran; seen lists the dialogs met, for the failure
		// message.
		assertTrue(steps.done(), "seen " + steps.seen);

		assertNull(AppSettings.getInstance().getLicenseKey(), "the key is not installed");
		// The main shell is still open, so a refused key led to no restart.
		assertFalse(tools.window.getShell().isDisposed(), "no restart after a refused key");
		assertTrue(AppInfo.getLicense().isEvaluation());
	}

	@Test
	void expiredTrialIsRenewedOnceAtAFeatureCheckThenOnlyTheLicenseManagerIsOffered() {
		AppInfo.startEvaluation();
		expireTrial();
		Shell shell = tools.window.getShell();
		// The renewal dialog comes up inside checkFeature, so its handler is queued before that
		// call.
		on("Trial Reactivation", dialog -> {
			DialogSteps.fill(dialog, "Ada", "Lovelace", "ada@example.org");
			DialogSteps.press(dialog, "OK");
		});
		assertTrue(AppInfo.checkFeature(shell, Feature.SQL_MIGRATION), "renewed trial holds the feature");
		assertTrue(AppInfo.getLicense().isEvaluation());
		// The e-mail typed into the renewal dialog is kept in the settings.
		assertEquals("ada@example.org", AppSettings.getInstance().getSavedEmail());

		// The trial is ended a second time; now checkFeature offers only the licence manager and
		// returns false.
		expireTrial();
		on("Enterprise License Required", dialog -> DialogSteps.press(dialog, "Open License Manager"));
		on("License Management", dialog -> DialogSteps.press(dialog, "OK"));
		assertFalse(AppInfo.checkFeature(shell, Feature.SQL_MIGRATION), "a trial is renewed once");
		assertTrue(steps.done(), "seen " + steps.seen);
		assertFalse(AppInfo.hasFeature(Feature.SQL_MIGRATION));
	}

	@Test
	void helpMenuRegistersNonCommercialUseAndRenewsTheTrialOnce() {
		AppInfo.startEvaluation();
		expireTrial();
		// The non-commercial wizard's first page takes name, e-mail and the confirmation check box
		// before Next; the second handler finishes it.
		on("License Manager", shell -> {
			DialogSteps.fill(shell, "Ada", "Lovelace", "ada@example.org");
			DialogSteps.press(shell, "I confirm that I will use this software for non-commercial purposes only.");
			DialogSteps.press(shell, "&Next >");
		});
		on("License Manager", shell -> DialogSteps.press(shell, "&Finish"));
		chooseHelp("&Non-Commercial License...");
		assertTrue(steps.done(), "seen " + steps.seen);
		assertTrue(AppInfo.getLicense() instanceof CoreLicense, "non-commercial licence: " + AppInfo.getLicense());
		assertFalse(AppInfo.hasFeature(Feature.SQL_MIGRATION), "non-commercial use holds no paid feature");

		// The renewal wizard has the same two pages, without the confirmation box.
		on("License Manager", shell -> {
			DialogSteps.fill(shell, "Ada", "Lovelace", "ada@example.org");
			DialogSteps.press(shell, "&Next >");
		});
		on("License Manager", shell -> DialogSteps.press(shell, "&Finish"));
		chooseHelp("&Renew Trial...");
		assertTrue(steps.done(), "seen " + steps.seen);
		assertTrue(AppInfo.getLicense().isEvaluation() && AppInfo.hasFeature(Feature.SQL_MIGRATION), "trial renewed");

		expireTrial();
		// After one renewal the trial is ended again; cancelling the wizard leaves the feature
		// off.
		on("License Manager", shell -> DialogSteps.press(shell, "Cancel"));
		chooseHelp("&Renew Trial...");
		assertFalse(AppInfo.hasFeature(Feature.SQL_MIGRATION), "a trial is renewed once");
	}
}
