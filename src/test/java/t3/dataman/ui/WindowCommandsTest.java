/*
 * Drives the main window's Paste toolbar button and its File menu entry through SWT events and
 * checks the documents each one inserts. The test opens the tools window over a fresh temporary
 * home and puts one document into shop.orders. It then selects that collection's node in the tree
 * and places a two-document JSON array on the system clipboard as text. Last, it fires the toolbar
 * item and then the menu item, waiting after each for the collection count to grow.
 */
package t3.dataman.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

/**
 * The commands of the main window's toolbar and File menu that act on the connection tree, against
 * the MongoDB stand-in.
 */
class WindowCommandsTest {

    /**
     * JUnit creates a new empty directory for each test, and ToolsWindow.open receives it as the
     * home to open with.
     */
    @TempDir
    Path home;

    private ToolsWindow tools;

    @BeforeEach
    void open() {
        tools = ToolsWindow.open(home);
    }

    @AfterEach
    void close() {
        tools.close();
    }

    /**
     * Returns the first item whose text equals the given text exactly, mnemonic ampersands
     * included, which is why menu lookups pass "&File". A missing item fails the test with an
     * AssertionError naming the text.
     */
    private static <T extends Item> T item(T[] items, String text) {
        for (T item : items) {
            if (text.equals(item.getText())) {
                return item;
            }
        }
        throw new AssertionError("no item " + text);
    }

    @Test
    void toolbarPasteAndFileMenuPasteInsertTheClipboardDocumentsIntoTheSelectedCollection() {
        MongoCollection<Document> orders = tools.connection.getDatabase("shop").getCollection("orders", Document.class);
        orders.insertOne(new Document("item", "pen"));
        DataManagerWindow tree = tools.window.getDataManagerWindow();
        // waitFor repeats this until a selection holds, because the orders node may not exist
        // until the events of the background load have been dispatched.
        tools.waitFor(() -> {
            // the tree shows children read in the background only once the pending events are run
            while (tools.display.readAndDispatch()) {
            }
            tree.getViewer().expandAll();
            tree.getViewer().setSelection(new StructuredSelection(tools.node("shop", "Collections", "orders")), true);
            return !tree.getViewer().getStructuredSelection().isEmpty();
        });
        // The Clipboard object is disposed as soon as the contents are set, while the text stays
        // on the system clipboard for both paste commands to read.
        Clipboard clipboard = new Clipboard(tools.display);
        try {
            clipboard.setContents(new Object[] { "[{\"item\": \"ink\"}, {\"item\": \"cap\"}]" },
                    new Transfer[] { TextTransfer.getInstance() });
        } finally {
            clipboard.dispose();
        }

        // Keeps the last ToolBar among the shell's direct children. If there is none, toolBar
        // stays null and the lookup on the next line throws.
        ToolBar toolBar = null;
        for (Control control : tools.window.getShell().getChildren()) {
            toolBar = control instanceof ToolBar ? (ToolBar) control : toolBar;
        }
        ToolItem pasteTool = item(toolBar.getItems(), "Paste");
        // Sending Selection runs the same listeners as a click, without the widget needing to be
        // visible or focused.
        pasteTool.notifyListeners(SWT.Selection, new Event());
        // One existing document plus the two array elements gives 3. The insert may finish after
        // the listener returns, hence the wait.
        tools.waitFor(() -> orders.countDocuments() == 3);

        MenuItem file = item(tools.window.getShell().getMenuBar().getItems(), "&File");
        item(file.getMenu().getItems(), "Paste &Documents").notifyListeners(SWT.Selection, new Event());
        // The second paste inserts the same two documents again, so 3 + 2 = 5 and "ink" now
        // appears twice.
        tools.waitFor(() -> orders.countDocuments() == 5);
        assertEquals(2, orders.countDocuments(new Document("item", "ink")));
    }
}
