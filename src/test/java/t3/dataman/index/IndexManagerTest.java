/*
 * Drives an IndexEditor in its own shell against shop.orders and checks the indexes the server
 * then lists. The build helper presses the create button and waits for the status label to show an
 * expected text, which is how each step learns the server's result. One test builds a descending
 * qty index and then adds item to it, so the editor drops and rebuilds the same name after a
 * pre-answered confirmation; it then drops the index from the connection tree. The other test asks
 * for a unique index over duplicate values and expects the error dialog and no new index.
 */
package t3.dataman.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import t3.dataman.ui.ToolsWindow;
import t3.utils.index.IndexInfo;

/**
 * The index editor on the MongoDB stand-in: it creates an index, re-creates it changed after
 * asking, reports a build the server refuses, and the connection tree drops the index.
 */
class IndexManagerTest {

	@TempDir
	Path home;

	ToolsWindow tools;

	@AfterEach
	void close() {
		tools.close();
	}

	private MongoCollection<Document> orders() {
		return tools.connection.getDatabase("shop").getCollection("orders");
	}

	/**
	 * Looks the index up by name through listIndexes and returns its full spec document, or null
	 * when no index has that name.
	 */
	private Document index(String name) {
		for (Document index : orders().listIndexes()) {
			if (name.equals(index.getString("name"))) {
				return index;
			}
		}
		return null;
	}

	private IndexEditor openEditor() {
		Shell shell = new Shell(tools.display);
		shell.setLayout(new FillLayout());
		IndexEditor editor = IndexEditor.create3(shell, tools.window, true, tools.connection);
		editor.setTarget("shop", "orders", null);
		shell.open();
		return editor;
	}

	private void build(IndexEditor editor, String expectedStatus) {
		// notifyListeners sends the selection event directly, which runs the button's handler
		// without a real click.
		editor.createButton.notifyListeners(SWT.Selection, new Event());
		tools.waitFor(() -> expectedStatus.equals(editor.statusLabel.getText()));
	}

	@Test
	void createEditAndDropAnIndex() {
		tools = ToolsWindow.open(home);
		tools.answer("Modify Index", "Drop and Re-create Index");
		tools.answer("Drop Index", "OK");
		orders().insertOne(new Document("item", "pen").append("qty", 5));

		IndexEditor editor = openEditor();
		editor.setFieldType("qty", IndexInfo.DESCENDING);
		editor.nameText.setText("by_qty");
		build(editor, "Index built successfully");
		// IndexInfo.DESCENDING is stored as -1 in the key spec the server returns.
		assertEquals(new Document("qty", -1), index("by_qty").get("key"));
		// After a successful build the same button offers re-creation, which the next step relies
		// on.
		assertEquals("Re-create Index", editor.createButton.getText());

		// edit: the index is dropped and built again with the second field
		editor.setFieldType("item", IndexInfo.ASCENDING);
		// Changing an existing index brings up the Modify Index dialog, answered earlier with Drop
		// and Re-create Index.
		build(editor, "Index built successfully");
		assertTrue(tools.answered.contains("Modify Index"));
		// Key order follows the order the fields were set: qty first, then item.
		assertEquals(new Document("qty", -1).append("item", 1), index("by_qty").get("key"));

		// drop from the connection tree
		tools.choose(tools.node("shop", "Collections", "orders", "by_qty"), "Drop Index...");
		tools.waitFor(() -> index("by_qty") == null);
		assertTrue(tools.answered.contains("Drop Index"));
	}

	@Test
	void aBuildTheServerRefusesIsReported() {
		tools = ToolsWindow.open(home);
		tools.answer("Index Creation Error", "OK");
		// Two equal item values make a unique index on item impossible to build.
		orders().insertOne(new Document("item", "pen"));
		orders().insertOne(new Document("item", "pen"));

		IndexEditor editor = openEditor();
		editor.setFieldType("item", IndexInfo.ASCENDING);
		editor.nameText.setText("unique_item");
		editor.uniqueButton.setSelection(true);
		// In SWT, setSelection alone fires no Selection event, so the event is sent by hand for
		// the editor to see the unique flag.
		editor.uniqueButton.notifyListeners(SWT.Selection, new Event());
		build(editor, "Index build failed");
		assertTrue(tools.answered.contains("Index Creation Error"));
		List<String> names = new ArrayList<>();
		for (Document index : orders().listIndexes()) {
			names.add(index.getString("name"));
		}
		// Only the default _id_ index remains, so the failed build left nothing behind.
		assertEquals(List.of("_id_"), names);
	}
}
