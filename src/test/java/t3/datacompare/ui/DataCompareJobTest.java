/*
 * Runs the data compare and sync job end to end through the main window's widgets, against a stub
 * MongoDB server holding two collections that differ by one changed, one source-only and one
 * target-only document. One server, connection, display and window are built in start, on a
 * temporary folder set as user.home, and shared by the class. The test opens the compare tab from
 * the menu, picks the saved connection on both sides, pairs orders with mirror, compares, syncs
 * every entry to the target and saves the setup as a task. Dialogs are answered by polling timers
 * queued with pressLater before the action that raises them.
 */
package t3.datacompare.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import app.task.DataCompareTask;
import app.task.TaskManager;
import app.utils.AppInfo;
import app.utils.AppPaths;
import stubs.MongoStubServer;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.ToolsWindow;
import t3.diff.model.DiffResult;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.gui.FontRegistry;
import t3.utils.settings.AppSettings;
import t3.utils.state.StateManager;
import t3.utils.tree.ConnectionNode;

/**
 * Data compare and sync from the main window: two collections of the MongoDB stand-in are paired,
 * compared, synced, and the setup is saved as a task.
 */
class DataCompareJobTest {

    /**
     * Static, so one folder serves the whole class; start points user.home at it before any
     * settings are read.
     */
    @TempDir
    static Path home;

    static MongoStubServer server;
    static Connection3 connection;
    static Display display;
    static AppContext window;

    @BeforeAll
    static void start() throws Exception {
        // Set before AppInfo and AppSettings start, so they use the temporary home; it is not
        // restored afterwards.
        System.setProperty("user.home", home.toString());
        AppInfo.initialize();
        AppSettings.load();
        AppInfo.startEvaluation();
        server = MongoStubServer.start(0);
        Connection2 saved = new Connection2();
        saved.setName("Local");
        saved.addNode(new ConnectionHandle("127.0.0.1", server.getPort()));
        // Saved under the name Local through the connection manager before its connection is
        // opened.
        ConnectionManager2.getInstance().save(saved);
        connection = saved.getConnection();
        // orders and mirror share _id 1 unchanged, differ in qty for _id 2, and hold _id 3 and _id
        // 4 on one side each, giving one of each kind of difference.
        connection.getDatabase("shop").getCollection("orders").insertMany(Arrays.asList(new Document("_id", 1).append("item", "pen").append("qty", 5),
                new Document("_id", 2).append("item", "ink").append("qty", 2), new Document("_id", 3).append("item", "cap").append("qty", 9)));
        connection.getDatabase("shop").getCollection("mirror").insertMany(Arrays.asList(new Document("_id", 1).append("item", "pen").append("qty", 5),
                new Document("_id", 2).append("item", "ink").append("qty", 3), new Document("_id", 4).append("item", "old").append("qty", 1)));

        display = Display.getDefault();
        FontRegistry.initFonts();
        StateManager.init(AppPaths.getDataPath("state"));
        Shell shell = new Shell(display);
        // The main shell, as the launcher keeps it, which the tab folder of the window follows.
        ToolsWindow.setMainShell(shell);
        // Fonts, the state store and the main shell are set up before AppContext.create builds the
        // window.
        window = AppContext.create(shell);
        window.open();
        // Puts the open connection into the window's connection tree.
        window.getConnectionTree().addConnection(new ConnectionNode(connection));
    }

    @AfterAll
    static void stop() {
        window.getShell().dispose();
        connection.close();
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) {
        // Pumps the display until condition holds, with a limit of 30.
        ToolsWindow.waitFor(display, 30, condition);
    }


    /**
     * Fires a selection event on a menu item, tool item or control as a click would;
     * notifyListeners runs the listeners at once, and anything else is cast to Control.
     */
    static void select(Object widget) {
        if (widget instanceof MenuItem) {
            ((MenuItem) widget).notifyListeners(SWT.Selection, new Event());
        } else if (widget instanceof ToolItem) {
            ((ToolItem) widget).notifyListeners(SWT.Selection, new Event());
        } else {
            ((Control) widget).notifyListeners(SWT.Selection, new Event());
        }
    }

    /**
     * First Button under parent with exactly this label; when none matches, the label goes into
     * the AssertionError.
     */
    static Button button(Composite parent, String text) {
        return (Button) ToolsWindow.children(parent).stream().filter(c -> c instanceof Button && text.equals(((Button) c).getText())).findFirst()
                .orElseThrow(() -> new AssertionError(text));
    }

    /**
     * Looks through the items of every ToolBar found under parent for one with exactly this label.
     */
    static ToolItem toolItem(Composite parent, String text) {
        for (Control control : ToolsWindow.children(parent)) {
            if (control instanceof ToolBar) {
                for (ToolItem item : ((ToolBar) control).getItems()) {
                    if (text.equals(item.getText())) {
                        return item;
                    }
                }
            }
        }
        throw new AssertionError(text);
    }

    /**
     * Searches only the menus directly under the menu bar, one level deep.
     */
    static MenuItem menuItem(String text) {
        for (MenuItem header : window.getShell().getMenuBar().getItems()) {
            for (MenuItem item : header.getMenu().getItems()) {
                if (text.equals(item.getText())) {
                    return item;
                }
            }
        }
        throw new AssertionError(text);
    }

    /** Fills in the text (if given) and presses the button of the dialog titled title, once it shows. */
    static void pressLater(String title, String button, String text) {
        // Every 100 ms, looks for a visible shell with exactly this title; there it fills each
        // Text with text when given, presses the button and stops, otherwise it re-arms itself and
        // goes on polling.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (title.equals(shell.getText()) && shell.isVisible()) {
                        for (Control control : ToolsWindow.children(shell)) {
                            if (text != null && control instanceof Text) {
                                ((Text) control).setText(text);
                            }
                        }
                        select(button(shell, button));
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
    }

    /**
     * Sorted by _id, so two collections compare as lists whatever their insert order.
     */
    static List<Document> documents(MongoCollection<Document> collection) {
        return collection.find().sort(new Document("_id", 1)).into(new ArrayList<>());
    }

    @Test
    void twoCollectionsAreComparedSyncedAndSavedAsATask() {
        MongoDatabase shop = connection.getDatabase("shop");
        select(menuItem("Data &Compare && Sync..."));
        // The menu action selects a new tab whose control is the compare view.
        NameColumnSelectionListener tab = (NameColumnSelectionListener) window.getFolderComposite().getTabFolder().getSelection().getControl();
        // Combo.select fires no listeners, so select() sends the event that loads the chosen
        // connection.
        tab.sourceCombo.select(tab.sourceCombo.indexOf(connection.getDisplayName()));
        select(tab.sourceCombo);
        tab.targetCombo.select(tab.targetCombo.indexOf(connection.getDisplayName()));
        select(tab.targetCombo);
        tab.sourceViewer.setSelection(new StructuredSelection(tab.sourceNode.findDatabase("shop").findCollection("orders")), true);
        tab.targetViewer.setSelection(new StructuredSelection(tab.targetNode.findDatabase("shop").findCollection("mirror")), true);
        select(button(tab, "Add Pair"));

        // The compare finishes later; waitFor polls until the results panel has a selected result.
        select(toolItem(tab, "Compare"));
        waitFor(() -> tab.resultsPanel.getSelectedDiffResult() != null);
        DiffResult diff = tab.resultsPanel.getSelectedDiffResult();
        // Trace: _id 2 differs in qty, _id 3 is only in orders, _id 4 only in mirror; _id 1 is
        // equal and not listed.
        assertEquals(1, diff.getDiffering().size());
        assertEquals(1, diff.getSourceOnly().size());
        assertEquals(1, diff.getTargetOnly().size());
        // Target keys read as database.collection/_id.
        assertEquals("shop.mirror/4", diff.getTargetOnly().get(0).targetKey());

        // Selecting every entry makes the sync cover all differences.
        tab.resultsPanel.entryViewer.setSelection(new StructuredSelection(diff.getSortedEntries()));
        // Queued before the click, since the confirmation dialog opens during it.
        pressLater("Sync Documents", "Sync", null);
        select(tab.resultsPanel.syncToTargetButton);
        // Syncing to the target brings _id 2 and 3 over and removes _id 4, so mirror now equals
        // orders, and the synced entries leave the table.
        assertEquals(documents(shop.getCollection("orders")), documents(shop.getCollection("mirror")));
        assertEquals(0, tab.resultsPanel.entryViewer.getTable().getItemCount());

        // Two timers: one names the task in Save Task, the other closes the confirmation; each
        // waits until its own dialog shows.
        pressLater("Save Task", "OK", "Orders mirror");
        pressLater("Task saved", IDialogConstants.CLOSE_LABEL, null);
        select(toolItem(tab, "Save task"));
        // The saved task is found among the stored tasks by type and name, and the tab takes the
        // task's name.
        assertTrue(TaskManager.getInstance().loadTasks().stream()
                .anyMatch(task -> task instanceof DataCompareTask && task.getName().equals("Orders mirror")));
        assertEquals("Orders mirror", window.getFolderComposite().getTabFolder().getSelection().getText());
    }
}
