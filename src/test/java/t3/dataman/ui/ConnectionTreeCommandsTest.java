/*
 * Each test gets a fresh main window on a temporary home with one document in shop.orders, closed
 * afterwards. Dialogs that a command opens are driven by whenShown. It polls the display's shells
 * every 100 ms from a timer and acts once on the first visible shell whose title matches, so
 * dialog actions are scheduled before the command that opens the dialog. Nested whenShown calls
 * chain the connection manager steps, each waiting for the state the previous one leaves. controls
 * and the ToolsWindow helpers find widgets by type or label.
 */
package t3.dataman.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.tree.TreeNode;

/**
 * The commands of the connection tree in the main window, against the MongoDB stand-in: refresh of
 * a node, double-click on a collection, the connection menu's copy and open-again, and Add
 * Collection with its options and info bar.
 */
class ConnectionTreeCommandsTest {

    @TempDir
    Path home;

    private ToolsWindow tools;

    @BeforeEach
    void open() {
        tools = ToolsWindow.open(home);
        tools.connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
    }

    @AfterEach
    void close() {
        tools.close();
    }

    /**
     * Gives the names of the node's children as the model holds them, not as the tree shows them.
     */
    private static List<String> names(TreeNode node) {
        List<String> names = new ArrayList<>();
        node.getChildren().forEach(c -> names.add(c.getName()));
        return names;
    }

    /** Whether the tree shows an item of the text, once the children read meanwhile are shown. */
    private boolean treeShows(String text) {
        // Dispatches every pending event first, so children already read are shown before the tree
        // is expanded and searched.
        while (tools.display.readAndDispatch()) {
        }
        DataManagerWindow window = tools.window.getDataManagerWindow();
        window.getViewer().expandAll();
        return itemTexts(window.getTree().getItems()).contains(text);
    }

    @Test
    void refreshAndReloadShowNewCollectionsAndDoubleClickOpensTheCollectionTab() {
        // the tree read the server before the database was made: Refresh All reads it again
        tools.choose(tools.node(), "Refresh All");
        tools.waitFor(() -> treeShows("orders"));
        // logs is made after the tree was read, so it appears only once the Collections node is
        // refreshed.
        tools.connection.getDatabase("shop").createCollection("logs");
        tools.choose(tools.node("shop", "Collections"), "Refresh Selected Item");
        tools.waitFor(() -> treeShows("logs"));

        tools.choose(tools.node("shop", "Collections", "orders"), "Refresh Selected Item");
        DataManagerWindow window = tools.window.getDataManagerWindow();
        // The double-click is sent to the tree as a whole, so it applies to the item the command
        // above was chosen on.
        window.getTree().notifyListeners(SWT.MouseDoubleClick, new Event());
        // Any tab whose title contains 'orders' counts as the collection tab.
        tools.waitFor(() -> {
            for (CTabItem item : window.getFolderComposite().getTabFolder().getItems()) {
                if (item.getText().contains("orders")) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Walks the items depth-first, each item's text before its children's, building each child
     * array from getItemCount and getItem.
     */
    private static List<String> itemTexts(TreeItem[] items) {
        List<String> texts = new ArrayList<>();
        for (TreeItem item : items) {
            texts.add(item.getText());
            TreeItem[] children = new TreeItem[item.getItemCount()];
            for (int i = 0; i < children.length; i++) {
                children[i] = item.getItem(i);
            }
            texts.addAll(itemTexts(children));
        }
        return texts;
    }

    @Test
    void connectionMenuCopiesTheConnectionStringAndOpensTheConnectionAgain() {
        tools.choose(tools.node(), "Refresh Selected Item");
        Menu connectionMenu = null;
        for (MenuItem header : tools.window.getShell().getMenuBar().getItems()) {
            if (header.getText().equals("&Connection")) {
                connectionMenu = header.getMenu();
            }
        }
        // SWT.Show is sent by hand so the menu's show listeners run as they would when the menu
        // opens; it is sent again before the second item is used.
        connectionMenu.notifyListeners(SWT.Show, new Event());
        menuItem(connectionMenu, "Copy Connection &String").notifyListeners(SWT.Selection, new Event());
        Clipboard clipboard = new Clipboard(tools.display);
        try {
            assertEquals("mongodb://127.0.0.1:" + tools.server.getPort() + "/", clipboard.getContents(TextTransfer.getInstance()));
        } finally {
            clipboard.dispose();
        }

        connectionMenu.notifyListeners(SWT.Show, new Event());
        menuItem(connectionMenu, "&Open Connection Again").notifyListeners(SWT.Selection, new Event());
        // Opening the connection again adds a second node, for two in all.
        tools.waitFor(() -> tools.window.getDataManagerWindow().getConnectionNodes().size() == 2);
    }

    /**
     * Fails the test when the item is missing or disabled, instead of returning null.
     */
    private static MenuItem menuItem(Menu menu, String text) {
        for (MenuItem item : menu.getItems()) {
            if (item.getText().equals(text)) {
                assertTrue(item.getEnabled(), text + " is disabled");
                return item;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    @Test
    void addCollectionCreatesItCappedWithValidatorAndCollation() {
        // Filled inside the dialog action and read after choose returns.
        List<String> infoBar = new ArrayList<>();
        // Scheduled before the command that opens the dialog. Text fields are taken in tree order
        // as name, size and max, the last StyledText as the validator, and the first Combo of the
        // collation panel as the locale.
        whenShown("Add New Collection", shell -> {
            DatabaseInfoBar bar = controls(shell, DatabaseInfoBar.class).get(0);
            infoBar.add(bar.getHost());
            infoBar.add(bar.getDatabase());
            List<Text> texts = controls(shell, Text.class);
            texts.get(0).setText("events");
            Button capped = ToolsWindow.button(shell, "Create capped collection");
            capped.setSelection(true);
            // setSelection sends no event, so Selection is sent by hand for the dialog's listeners
            // to see the capped option.
            capped.notifyListeners(SWT.Selection, new Event());
            texts.get(1).setText("4096");
            texts.get(2).setText("10");
            List<StyledText> editors = controls(shell, StyledText.class);
            editors.get(editors.size() - 1).setText("{ \"kind\": { \"$exists\": true } }");
            controls(controls(shell, CollationPanel.class).get(0), Combo.class).get(0).setText("fr");
            ToolsWindow.button(shell, "Create").notifyListeners(SWT.Selection, new Event());
        });
        tools.choose(tools.node("shop"), "Add Collection...");

        assertEquals(List.of("Local", "shop"), infoBar);
        Document options = tools.connection.getDatabase("shop").listCollections()
                .filter(new Document("name", "events")).first().get("options", Document.class);
        assertEquals(true, options.get("capped"));
        assertEquals(4096, ((Number) options.get("size")).intValue());
        assertEquals(10, ((Number) options.get("max")).intValue());
        assertEquals(new Document("kind", new Document("$exists", true)), options.get("validator"));
        assertEquals("fr", options.get("collation", Document.class).getString("locale"));
        // The tree's model lists the new collection only later, so the test waits for it.
        tools.waitFor(() -> names(tools.node("shop", "Collections")).contains("events"));
    }

    @Test
    void connectionManagerMakesTestsEditsClonesDeletesAndConnects() {
        // Host and port as typed into the new connection's server field.
        String server = "127.0.0.1:" + tools.server.getPort();
        // Registers the buttons to press in the two confirmation dialogs; tools.answered then
        // holds the titles of those handled.
        tools.answer("Test Connection", "OK");
        tools.answer("Delete Connection", "OK");
        // Steps run outward in: New opens the editor, which gets name and server, and Test
        // Connection is pressed and answered before Save. Once the table lists Stub and the test
        // was answered, editAndClone continues. Each inner whenShown is registered before the
        // button that opens its dialog is pressed.
        whenShown("Connection Manager", () -> true, manager -> {
            whenShown("New Connection", () -> true, editor -> {
                List<Text> texts = controls(editor, Text.class);
                texts.get(0).setText("Stub");
                texts.get(1).setText(server);
                whenShown("Connection Manager", () -> tableHas(manager, "Stub") && tools.answered.contains("Test Connection"),
                        m -> editAndClone(manager));
                press(editor, "&Test Connection");
                whenShown("New Connection", () -> tools.answered.contains("Test Connection"), e -> press(e, "&Save"));
            });
            press(manager, "&New...");
        });
        // Only this call opens the Connection Manager; every step above runs from the timers while
        // it is open.
        tools.window.connectionController.openConnectDialog();

        // Connect adds a second node named Stub 2, and the saved list holds only Stub 2 because
        // the clone was deleted.
        tools.waitFor(() -> tools.window.getDataManagerWindow().getConnectionNodes().size() == 2);
        assertEquals("Stub 2", tools.window.getDataManagerWindow().getConnectionNodes().get(1).getConnection().getDisplayName());
        List<String> saved = new ArrayList<>();
        t3.utils.connman.ConnectionManager2.getInstance().list().forEach(c -> saved.add(c.getName()));
        assertEquals(List.of("Stub 2"), saved);
    }

    /** Renames the new connection in its editor, clones it, deletes the clone and connects the first. */
    private void editAndClone(Shell manager) {
        // Steps run in reverse of their nesting. Edit opens the editor, the name becomes Stub 2
        // and Save is pressed. Once the table shows Stub 2, Clone is pressed; once Copy of Stub 2
        // shows, Delete is pressed; once it is gone, the first row is selected and Connect
        // pressed.
        whenShown("Edit Connection", () -> true, editor -> {
            controls(editor, Text.class).get(0).setText("Stub 2");
            whenShown("Connection Manager", () -> tableHas(manager, "Stub 2"), m -> {
                whenShown("Connection Manager", () -> tableHas(manager, "Copy of Stub 2"), m2 -> {
                    whenShown("Connection Manager", () -> !tableHas(manager, "Copy of Stub 2"), m3 -> {
                        Table table = controls(manager, Table.class).get(0);
                        // setSelection sends no event, so Selection is sent by hand for the
                        // manager's listeners.
                        table.setSelection(0);
                        table.notifyListeners(SWT.Selection, new Event());
                        press(manager, "&Connect");
                    });
                    press(manager, "&Delete");
                });
                press(manager, "C&lone");
            });
            press(editor, "&Save");
        });
        press(manager, "&Edit...");
    }

    /**
     * Compares the first column exactly, in the first Table found in the shell.
     */
    private boolean tableHas(Shell shell, String name) {
        Table table = controls(shell, Table.class).get(0);
        for (TableItem item : table.getItems()) {
            if (item.getText(0).equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fails with the shell's title when no button has the label, which must include any mnemonic
     * &.
     */
    private static void press(Shell shell, String label) {
        Button button = ToolsWindow.button(shell, label);
        if (button == null) {
            throw new AssertionError("no button " + label + " in " + shell.getText());
        }
        button.notifyListeners(SWT.Selection, new Event());
    }

    /** Runs the action once on the first visible shell whose title starts so, when the condition holds. */
    private void whenShown(String titleStart, java.util.function.BooleanSupplier condition, Consumer<Shell> action) {
        // A round that finds no match schedules the next one, so polling repeats every 100 ms
        // until the action has run once.
        tools.display.timerExec(100, () -> {
            for (Shell shell : tools.display.getShells()) {
                // The condition is checked only for a shell that already matches by state and
                // title.
                if (!shell.isDisposed() && shell.isVisible() && shell.getText().startsWith(titleStart) && condition.getAsBoolean()) {
                    action.accept(shell);
                    return;
                }
            }
            whenShown(titleStart, condition, action);
        });
    }

    private void whenShown(String titleStart, Consumer<Shell> action) {
        whenShown(titleStart, () -> true, action);
    }

    /**
     * Depth-first, each parent before its descendants, in getChildren order; the index-based picks
     * in the tests rely on this order.
     */
    private static <T> List<T> controls(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(controls((Composite) child, type));
            }
        }
        return found;
    }
}
