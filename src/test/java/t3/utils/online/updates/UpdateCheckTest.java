/*
 * Opens the tools window with a temporary home while a local update server offers a far newer
 * version, then picks Help > Check for Updates from the menu. When the dialog of that title
 * appears, the test gathers its label texts and presses OK. The finally block stops the dialog
 * watcher, closes the window and stops the server whether or not the check passed.
 */
package t3.utils.online.updates;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import stubs.UpdateStubServer;
import t3.dataman.ui.DialogSteps;
import t3.dataman.ui.ToolsWindow;

/** Help > Check for Updates asks the update server of the setting "updates.url" and tells of a newer version. */
class UpdateCheckTest {
	@TempDir
	Path home;

	@Test
	void checkForUpdatesTellsOfANewerVersion() throws Exception {
		HttpServer server = UpdateStubServer.start(8097, "2999.1.0", null);
		ToolsWindow tools = ToolsWindow.open(home);
		DialogSteps steps = new DialogSteps(tools.display);
		List<String> texts = new ArrayList<>();
		try {
			steps.on("Check for Updates", shell -> {
				collect(shell, texts);
				DialogSteps.press(shell, "OK");
			});
			DialogSteps.choose(tools.window.getShell(), "&Help", "Check for &Updates...");
			tools.waitFor(steps::done);
			assertTrue(texts.stream().anyMatch(t -> t.contains("2999.1.0")), "dialog: " + texts);
		} finally {
			steps.stop();
			tools.close();
			server.stop(0);
		}
	}

	private static void collect(Composite parent, List<String> texts) {
		// Walks the dialog depth-first and keeps only Label texts; controls that are neither
		// Labels nor Composites are ignored.
		for (Control child : parent.getChildren()) {
			if (child instanceof Label) {
				texts.add(((Label) child).getText());
			} else if (child instanceof Composite) {
				collect((Composite) child, texts);
			}
		}
	}
}
