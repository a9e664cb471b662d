/*
 * Opens the main window on a temporary home folder and starts the UI dispatcher so the Quickstart
 * page loads. It then finds the page's Browser and waits until the What's New checkbox reads as
 * checked. It checks that the edition text is not empty, clicks the checkbox inside the page, and
 * waits until the setting is turned off.
 */
package t3.dataman.quickstart;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.dataman.ui.ToolsWindow;
import t3.utils.settings.AppSettings;
import t3.utils.state.UiDispatcher;

/** The Quickstart page of the main window shows the edition and the quick options, and sets them. */
class QuickstartPageTest {
	@TempDir
	Path home;

	@Test
	void showsTheOptionsAsSetAndSetsThemWhenClicked() {
		ToolsWindow tools = ToolsWindow.open(home);
		// the page loads once the window's state initializer runs, which the launcher starts
		UiDispatcher.INSTANCE.start();
		try {
			Browser browser = browser(tools.window.getShell());
			tools.waitFor(() -> Boolean.TRUE.equals(browser.evaluate(
					"var box = document.getElementById('whatsnewtab'); return box ? box.checked : null;")));
			assertFalse(((String) browser.evaluate("return document.getElementById('edition').textContent;")).isEmpty());
			browser.execute("document.getElementById('whatsnewtab').click();");
			tools.waitFor(() -> !AppSettings.getInstance().isWhatsNewTabEnabled());
		} finally {
			// The dispatcher is stopped and the window closed in a finally block, so a failed wait
			// still releases both.
			UiDispatcher.INSTANCE.stop();
			tools.close();
		}
	}

	/**
	 * Depth-first search for the first WebWelcomeTab; its first child is taken to be the Browser,
	 * and null comes back when no such tab exists.
	 */
	private static Browser browser(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof WebWelcomeTab) {
				return (Browser) ((Composite) child).getChildren()[0];
			}
			if (child instanceof Composite) {
				Browser found = browser((Composite) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
