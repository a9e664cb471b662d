package t3.common.lic.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppInfo;
import app.utils.Feature;
import t3.common.lic.CoreLicense;
import t3.common.lic.LicenseManager;
import t3.dataman.ui.ToolsWindow;
import t3.utils.settings.AppSettings;

/**
 * The licence dialogs as the main window reaches them: the licence manager from the Help menu
 * refuses a key, an expired trial is renewed once at a feature check and then only leads to the
 * licence manager, and the non-commercial and trial renewal wizards of the Help menu.
 */
class LicenseDialogsTest {
	private static final String KEY = "--- BEGIN LICENSE ---\nQ3VzdG9tZXI6IEFjbWU=\n--- END LICENSE ---";

	@TempDir
	Path home;
	private ToolsWindow tools;
	/** Title start and what to do in that dialog, in the order the dialogs open. */
	private final Deque<Object[]> steps = new ArrayDeque<>();
	private final List<String> seen = new ArrayList<>();

	@BeforeEach
	void open() {
		tools = ToolsWindow.open(home);
		tools.display.timerExec(100, this::play);
	}

	@AfterEach
	void close() {
		steps.clear();
		tools.close();
	}

	private void on(String titleStart, Consumer<Shell> action) {
		steps.add(new Object[] {titleStart, action});
	}

	@SuppressWarnings("unchecked")
	private void play() {
		if (tools.display.isDisposed() || tools.window.getShell().isDisposed()) {
			return;
		}
		// scheduled first: an action may open a modal dialog and return only once it is closed
		tools.display.timerExec(100, this::play);
		Object[] step = steps.peek();
		if (step != null) {
			for (Shell shell : tools.display.getShells()) {
				if (shell.isVisible() && shell.getText().startsWith((String) step[0])) {
					steps.poll();
					seen.add(shell.getText());
					((Consumer<Shell>) step[1]).accept(shell);
					break;
				}
			}
		}
	}

	private static void press(Shell shell, String label) {
		Button button = ToolsWindow.button(shell, label);
		assertTrue(button != null && button.isEnabled(), label + " in " + shell.getText());
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
			button.setSelection(true);
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static List<Text> texts(Composite parent, List<Text> found) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Text && ((Text) control).getEditable()) {
				found.add((Text) control);
			} else if (control instanceof Composite) {
				texts((Composite) control, found);
			}
		}
		return found;
	}

	/** Fills the editable fields of the shell in order: the values end with first, last name, email. */
	private static void fill(Shell shell, String... values) {
		List<Text> fields = texts(shell, new ArrayList<>());
		for (int i = 0; i < values.length; i++) {
			fields.get(fields.size() - values.length + i).setText(values[i]);
		}
	}

	private void chooseHelp(String entry) {
		for (MenuItem header : tools.window.getShell().getMenuBar().getItems()) {
			if (header.getText().equals("&Help")) {
				for (MenuItem item : header.getMenu().getItems()) {
					if (item.getText().equals(entry)) {
						item.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			}
		}
		throw new AssertionError("no Help entry " + entry);
	}

	private void expireTrial() {
		AppSettings.getInstance().setTrialStart(LocalDate.now().minusDays(2 * LicenseManager.TRIAL_DAYS));
		AppSettings.getInstance().setTrialEnd(LocalDate.now().minusDays(1));
		AppInfo.refreshLicense();
	}

	@Test
	void licenseManagerRefusesAKeyAndKeepsTheProgramRunning() {
		AppInfo.startEvaluation();
		on("License Management", shell -> press(shell, "&Import new license"));
		on("Import License", shell -> {
			fill(shell, KEY, "Ada", "Lovelace", "ada@example.org");
			press(shell, "OK");
		});
		on("Error", shell -> press(shell, "OK"));
		on("License Management", shell -> press(shell, "OK"));
		chooseHelp("&License Manager...");
		assertTrue(steps.isEmpty(), "dialogs left: " + steps.size() + ", seen " + seen);

		assertNull(AppSettings.getInstance().getLicenseKey(), "the key is not installed");
		assertFalse(tools.window.getShell().isDisposed(), "no restart after a refused key");
		assertTrue(AppInfo.getLicense().isEvaluation());
	}

	@Test
	void expiredTrialIsRenewedOnceAtAFeatureCheckThenOnlyTheLicenseManagerIsOffered() {
		AppInfo.startEvaluation();
		expireTrial();
		Shell shell = tools.window.getShell();
		on("Trial Reactivation", dialog -> {
			fill(dialog, "Ada", "Lovelace", "ada@example.org");
			press(dialog, "OK");
		});
		assertTrue(AppInfo.checkFeature(shell, Feature.SQL_MIGRATION), "renewed trial holds the feature");
		assertTrue(AppInfo.getLicense().isEvaluation());
		assertEquals("ada@example.org", AppSettings.getInstance().getSavedEmail());

		expireTrial();
		on("Enterprise License Required", dialog -> press(dialog, "Open License Manager"));
		on("License Management", dialog -> press(dialog, "OK"));
		assertFalse(AppInfo.checkFeature(shell, Feature.SQL_MIGRATION), "a trial is renewed once");
		assertTrue(steps.isEmpty(), "seen " + seen);
		assertFalse(AppInfo.hasFeature(Feature.SQL_MIGRATION));
	}

	@Test
	void helpMenuRegistersNonCommercialUseAndRenewsTheTrialOnce() {
		AppInfo.startEvaluation();
		expireTrial();
		on("License Manager", shell -> {
			fill(shell, "Ada", "Lovelace", "ada@example.org");
			press(shell, "I confirm that I will use this software for non-commercial purposes only.");
			press(shell, "&Next >");
		});
		on("License Manager", shell -> press(shell, "&Finish"));
		chooseHelp("&Non-Commercial License...");
		assertTrue(steps.isEmpty(), "seen " + seen);
		assertTrue(AppInfo.getLicense() instanceof CoreLicense, "non-commercial licence: " + AppInfo.getLicense());
		assertFalse(AppInfo.hasFeature(Feature.SQL_MIGRATION), "non-commercial use holds no paid feature");

		on("License Manager", shell -> {
			fill(shell, "Ada", "Lovelace", "ada@example.org");
			press(shell, "&Next >");
		});
		on("License Manager", shell -> press(shell, "&Finish"));
		chooseHelp("&Renew Trial...");
		assertTrue(steps.isEmpty(), "seen " + seen);
		assertTrue(AppInfo.getLicense().isEvaluation() && AppInfo.hasFeature(Feature.SQL_MIGRATION), "trial renewed");

		expireTrial();
		on("License Manager", shell -> press(shell, "Cancel"));
		chooseHelp("&Renew Trial...");
		assertFalse(AppInfo.hasFeature(Feature.SQL_MIGRATION), "a trial is renewed once");
	}
}
