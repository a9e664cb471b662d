/*
 * Both tests open the main window, turn off the connection manager setting and record a last-seen
 * version before calling onStartupFinished. An older recorded version makes the What's New tab
 * open by itself, and the test waits until the recorded version becomes the running one. A
 * recorded version equal to the running one leaves no tab until Help > What's New is chosen.
 */
package t3.dataman.quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppInfo;
import t3.common.lic.ExportTabController;
import t3.dataman.ui.DialogSteps;
import t3.dataman.ui.ToolsWindow;
import t3.utils.settings.AppSettings;

/** The What's New page: opened by itself after an update, or from the Help menu. */
class WhatsNewPageTest {
	@TempDir
	Path home;

	@Test
	void opensByItselfAfterAnUpdateAndRecordsThatItWasSeen() {
		ToolsWindow tools = ToolsWindow.open(home);
		AppSettings.getInstance().setConnectionManagerEnabled(false);
		try {
			// A version older than the running one, so this start counts as the first after an
			// update.
			AppSettings.getInstance().setLastSeenVersion(new ExportTabController(2019, 1, 0));
			tools.window.onStartupFinished();
			Browser browser = browser();
			tools.waitFor(() -> AppInfo.getVersion().equals(AppSettings.getInstance().getLastSeenVersion()));
			// without a licence of 2020.1.0 or later the slider introduces the tab
			assertEquals("Introducing the What's New tab", browser.evaluate("return document.querySelector('.oobe-box h2').textContent;"));
		} finally {
			tools.close();
		}
	}

	@Test
	void opensFromTheHelpMenuOnceSeenInThisVersion() {
		ToolsWindow tools = ToolsWindow.open(home);
		AppSettings.getInstance().setConnectionManagerEnabled(false);
		try {
			AppSettings.getInstance().setLastSeenVersion(AppInfo.getVersion());
			tools.window.onStartupFinished();
			// With the running version already recorded, startup opens no What's New tab.
			assertNull(WhatsNewPage.getCurrentTab());
			DialogSteps.choose(tools.window.getShell(), "&Help", "&What's New");
			Browser browser = browser();
			tools.waitFor(() -> "What's New".equals(browser.evaluate("var h = document.querySelector('h1'); return h ? h.textContent : null;")));
		} finally {
			tools.close();
		}
	}

	/**
	 * Takes the Browser as the first child of the current tab's control, so it must only be called
	 * once a What's New tab is open.
	 */
	private static Browser browser() {
		return (Browser) ((Composite) WhatsNewPage.getCurrentTab().getControl()).getChildren()[0];
	}
}
