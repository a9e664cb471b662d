/*
 * Exercises the FunctionManagerPanel opened from the database node's context menu, against
 * functions held in the system.js collection of the shop database. Confirmation and error dialogs
 * are pre-answered by title before any action, so the panel's prompts do not stop the run. Each
 * step calls a panel method and then waits until both the collection or list reflect the change
 * and commandInProgress is false, so no step starts while an earlier command still runs. Stored
 * code is read straight from the collection to check what was written.
 */
package t3.dataman.function.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.bson.types.Code;
import org.eclipse.swt.widgets.Control;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import t3.dataman.ui.ToolsWindow;

/**
 * The stored functions manager, opened from the context menu of a database in the connection
 * tree on the MongoDB stand-in: it lists the functions of system.js, opens one, saves it edited,
 * refuses code that the shell parser rejects, renames and removes a function.
 */
class StoredFunctionsTest {

	@TempDir
	Path home;

	ToolsWindow tools;

	@AfterEach
	void close() {
		tools.close();
	}

	private MongoCollection<Document> systemJs() {
		return tools.connection.getDatabase("shop").getCollection("system.js");
	}

	/**
	 * Returns the JavaScript source saved under name, or null when no document has that _id; the
	 * value field is cast to Code, so it must hold that type.
	 */
	private String storedCode(String name) {
		Document function = systemJs().find(new Document("_id", name)).first();
		return function == null ? null : ((Code) function.get("value")).getCode();
	}

	/**
	 * A disabled list counts as empty, so its items are not taken as listed functions.
	 */
	private static List<String> listed(FunctionManagerPanel panel) {
		return panel.functionList.isEnabled() ? Arrays.asList(panel.functionList.getItems()) : new ArrayList<>();
	}

	@Test
	void listEditSaveRenameAndRemoveFunctions() {
		tools = ToolsWindow.open(home);
		systemJs().insertOne(new Document("_id", "double").append("value", new Code("function (x) { return x * 2; }")));
		// Each answer pairs a dialog title with the button to press; all five are set before the
		// panel can open any of these dialogs.
		tools.answer("Save", "OK");
		tools.answer("JS Function Error", "OK");
		tools.answer("Rename function", "OK");
		tools.answer("Remove function(s)", "Remove");
		tools.answer("Remove function", "OK");

		tools.choose(tools.node("shop"), "Stored Functions");
		// The Stored Functions action shows its panel as the selected tab of the main folder, so
		// that tab's control is the panel.
		Control content = tools.window.getFolderComposite().getTabFolder().getSelection().getControl();
		FunctionManagerPanel panel = (FunctionManagerPanel) content;
		tools.waitFor(() -> listed(panel).equals(Arrays.asList("double")) && !panel.commandInProgress);

		// open, edit and save
		panel.openFunction("double");
		tools.waitFor(() -> panel.openFunctionEditors().size() == 1 && !panel.commandInProgress);
		FunctionTab tab = panel.openFunctionEditors().get(0);
		tab.setBody("function (x) { return x * 3; }");
		panel.saveEditor(tab);
		tools.waitFor(() -> "function (x) { return x * 3; }".equals(storedCode("double")) && !panel.commandInProgress);

		// code that does not parse is refused with an error and not stored
		FunctionTab broken = FunctionTab.create(panel, panel.tabFolder, null, "function (x) { return x +; }");
		broken.setFunctionName("broken");
		panel.saveEditor(broken);
		tools.waitFor(() -> tools.answered.contains("JS Function Error") && !panel.commandInProgress);
		assertNull(storedCode("broken"));

		// rename, then remove
		panel.renameFunction("double", "triple");
		tools.waitFor(() -> listed(panel).equals(Arrays.asList("triple")) && !panel.commandInProgress);
		assertEquals("function (x) { return x * 3; }", storedCode("triple"));
		assertNull(storedCode("double"));

		panel.removeFunction("triple");
		// Removal goes through two dialogs, Remove function(s) and Remove function; only the first
		// is asserted below.
		tools.waitFor(() -> systemJs().countDocuments() == 0 && !panel.commandInProgress);
		assertTrue(tools.answered.contains("Remove function(s)"));
		assertFalse(listed(panel).contains("triple"));
	}
}
