/*
 * Drives the preferences dialog of a real tools window through its menu and widgets, then checks
 * the settings store. Each test registers a handler with the DialogSteps instance for the shell
 * titled Preferences and opens the dialog through the File menu, and preferences() asserts that
 * the handler ran. The first test fills fields on several pages, reloads AppSettings, and checks
 * both the stored values and what the reopened dialog shows. The second test turns on the dark
 * theme and checks that ThemeSettings reports it only after its mode is cleared. The static theme
 * mode is cleared after each test so it does not carry over.
 */
package t3.utils.gui.collectionview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppInfo;
import t3.dataman.ui.DialogSteps;
import t3.dataman.ui.ToolsWindow;
import t3.utils.executables.CustomPathBinding;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeMode;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.theming.ThemeUtils;
import t3.utils.settings.AppSettings;

/**
 * The preferences as File > Preferences opens them: every page opens, what the pages save comes
 * back at the next start and is shown again; the dark theme takes effect after a restart.
 */
class PreferencesJobTest {
	/**
	 * Caption of the button that selects a custom mongodump path; dumpPath finds the path field by
	 * its position after this button.
	 */
	private static final String DUMP_CUSTOM = "Use the following 'mongodump' executable:";

	/**
	 * JUnit gives each test its own temporary directory, and the window of each test is opened on
	 * it.
	 */
	@TempDir
	Path home;
	private ToolsWindow tools;
	private DialogSteps steps;

	@BeforeEach
	void open() {
		tools = ToolsWindow.open(home);
		// Handlers are tied to the window's display, so they act on the dialogs that this display
		// opens.
		steps = new DialogSteps(tools.display);
	}

	@AfterEach
	void close() {
		steps.stop();
		tools.close();
		// the next window reads the theme of its own settings again
		ThemeSettings.INSTANCE.setMode(null);
	}

	/**
	 * The registered handler runs while the dialog is open. If done() is false, the failure
	 * message lists the shell titles DialogSteps saw, which shows what appeared instead.
	 */
	private void preferences() {
		DialogSteps.choose(tools.window.getShell(), "&File", "&Preferences...");
		assertTrue(steps.done(), "seen " + steps.seen);
	}

	/** The control after the label of the text (a field's caption). */
	private static Control after(Composite parent, String caption) {
		// Depth-first search. At each level, a Label whose text equals the caption yields its next
		// sibling; otherwise each Composite child is searched before the later siblings. Null
		// means no level has the label. A multi-line caption must be given with its newline, as
		// the page-size caption is.
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Label && caption.equals(((Label) children[i]).getText())) {
				return children[i + 1];
			}
			if (children[i] instanceof Composite) {
				Control found = after((Composite) children[i], caption);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The path field of the custom mongodump executable. */
	private static Text dumpPath(Shell shell) {
		// The path field lies in the composite that directly follows the custom button among its
		// parent's children, and the first Text in that composite is taken.
		Button custom = ToolsWindow.button(shell, DUMP_CUSTOM);
		List<Control> siblings = Arrays.asList(custom.getParent().getChildren());
		return DialogSteps.texts((Composite) siblings.get(siblings.indexOf(custom) + 1)).get(0);
	}

	/** Selects every tab of the dialog in turn and gives their names. */
	private static List<String> visitTabs(Shell shell) {
		// Only the first tab folder that ToolsWindow.children yields is visited, whether an SWT
		// TabFolder or a CTabFolder. The list is empty if there is none.
		List<String> names = new ArrayList<>();
		for (Control control : ToolsWindow.children(shell)) {
			if (control instanceof TabFolder) {
				TabFolder folder = (TabFolder) control;
				for (int i = 0; i < folder.getItemCount(); i++) {
					// Selecting a tab must make its page the visible control; a failed check names
					// the tab whose page is missing or hidden.
					folder.setSelection(i);
					TabItem item = folder.getItem(i);
					assertTrue(item.getControl() != null && item.getControl().isVisible(), item.getText());
					names.add(item.getText());
				}
				return names;
			}
			if (control instanceof CTabFolder) {
				CTabFolder folder = (CTabFolder) control;
				for (int i = 0; i < folder.getItemCount(); i++) {
					folder.setSelection(i);
					CTabItem item = folder.getItem(i);
					assertTrue(item.getControl() != null && item.getControl().isVisible(), item.getText());
					names.add(item.getText());
				}
				return names;
			}
		}
		return names;
	}


	@Test
	void everyPageOpensAndWhatItSavesComesBackAtTheNextStart() {
		AppInfo.startEvaluation();
		List<String> tabs = new ArrayList<>();
		// Inside the dialog, the handler records the tab names, fills fields on the General,
		// MongoDB Tools, Background and Network pages, and presses OK to save.
		steps.on("Preferences", shell -> {
			tabs.addAll(visitTabs(shell));
			((Text) after(shell, "Initial page size when showing\nresult documents:")).setText("200");
			// The custom option is pressed before its path is typed.
			DialogSteps.press(shell, DUMP_CUSTOM);
			dumpPath(shell).setText("/opt/mongodb/bin/mongodump");
			((Text) after(shell, "Maximum number of parallel background operations:")).setText("7");
			((Text) after(shell, "Host name or address:")).setText("proxy.local");
			((Text) after(shell, "Port:")).setText("3128");
			DialogSteps.press(shell, "OK");
		});
		preferences();
		// The order of the tabs is part of the expectation: eight pages in exactly this order.
		assertEquals(Arrays.asList("General", "Table Cell Colors", "MongoDB Tools", "JDBC Drivers", "Legacy UUID",
				"Background", "Network", "Updates"), tabs);

		// Reloading from storage plays the part of the next start, so the checks below read what
		// OK wrote rather than what is held in memory.
		AppSettings.load();
		AppSettings settings = AppSettings.getInstance();
		assertEquals(200, settings.getPageSize());
		assertTrue(settings.getBinding("mongodump") instanceof CustomPathBinding);
		assertEquals("/opt/mongodb/bin/mongodump", settings.getBinding("mongodump").getPath());
		assertEquals(7, settings.getMaxBackgroundOperations());
		// Typing a proxy host and port does not turn the proxy on: the switch stays off while both
		// values are kept.
		assertFalse(settings.isProxyEnabled());
		assertEquals("proxy.local", settings.getProxySettings().getHost());
		assertEquals(3128, settings.getProxySettings().getPort());

		// the pages show the saved values, and OK keeps them
		List<String> shown = new ArrayList<>();
		// The second visit only reads the fields. "true" is the selection state of the custom
		// button.
		steps.on("Preferences", shell -> {
			shown.add(((Text) after(shell, "Initial page size when showing\nresult documents:")).getText());
			shown.add(String.valueOf(ToolsWindow.button(shell, DUMP_CUSTOM).getSelection()));
			shown.add(dumpPath(shell).getText());
			shown.add(((Text) after(shell, "Maximum number of parallel background operations:")).getText());
			shown.add(((Text) after(shell, "Host name or address:")).getText());
			DialogSteps.press(shell, "OK");
		});
		preferences();
		assertEquals(Arrays.asList("200", "true", "/opt/mongodb/bin/mongodump", "7", "proxy.local"), shown);
		// Another reload shows that pressing OK on pages that were left unchanged writes back the
		// same values.
		AppSettings.load();
		assertEquals("/opt/mongodb/bin/mongodump", AppSettings.getInstance().getBinding("mongodump").getPath());
		assertEquals(200, AppSettings.getInstance().getPageSize());
	}

	@Test
	void darkThemeIsAppliedAfterARestart() {
		ThemeUtils.addDisplayListener(tools.display);
		steps.on("Preferences", shell -> {
			DialogSteps.press(shell, "Enable dark theme");
			DialogSteps.press(shell, "OK");
		});
		preferences();
		// Saving stores the dark mode at once, but the running theme is still the old one.
		assertEquals(ThemeMode.dark_theme, AppSettings.getInstance().getThemeMode());
		assertFalse(ThemeSettings.INSTANCE.isDarkTheme(), "not before a restart");
		// The background color before the restart is kept, to be compared with the one after it.
		RGB before = skinnedLabel().getBackground().getRGB();

		// a restart: a new run loads the settings and reads the theme mode from them anew
		AppSettings.load();
		// Clearing the mode makes ThemeSettings read it from the settings just loaded, as close()
		// does for the next test.
		ThemeSettings.INSTANCE.setMode(null);
		assertTrue(ThemeSettings.INSTANCE.isDarkTheme());
		RGB after = skinnedLabel().getBackground().getRGB();
		// After the restart a new label takes the theme's primary background, which differs from
		// the color it had before.
		assertEquals(Theme.color("primary-background").getRGB(), after);
		assertNotEquals(before, after);
		// The reopened dialog shows the option still on; Cancel closes it without saving.
		steps.on("Preferences", shell -> {
			assertTrue(ToolsWindow.button(shell, "Enable dark theme").getSelection());
			DialogSteps.press(shell, "Cancel");
		});
		preferences();
	}

	/** A new label in the main window, once the display has skinned it. */
	private Label skinnedLabel() {
		// A new label is created on each call so that it is skinned under the theme now in effect.
		// Twenty passes of readAndDispatch let the reskin event be handled; each pass returns at
		// once when no event is queued.
		Label label = new Label(tools.window.getShell(), SWT.NONE);
		label.reskin(SWT.NONE);
		for (int i = 0; i < 20; i++) {
			tools.display.readAndDispatch();
		}
		return label;
	}
}
