/*
 * Connects to a real in-memory MongoDB server through the application's own startup path, with a
 * second thread driving the UI the way a user would. `launch` seeds the server and a saved
 * connection, then blocks in the launcher. The script's steps reach the UI thread through `ui` (a
 * synchronous call) or `display.asyncExec` (posted without waiting). `mainThread` and `display`
 * are shared between the two threads. `display` is set only by `connectFromConnectionManager`, so
 * each script calls it before `ui`, `waitForShell` or `asyncExec`. Waits poll with timeouts
 * instead of sleeping for fixed times.
 */
package t3.dataman.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import app.utils.AppInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.dataman.mongodb.app.AppLauncher;
import t3.dataman.mongodb.app.ConnectionTreeContext;
import t3.dataman.mongodb.app.Studio3TApp;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.settings.AppSettings;
import t3.utils.tree.ConnectionNode;

/**
 * Connect and disconnect in the main window that AppLauncher opens, against mongo-java-server: the
 * connection manager shown at startup connects the saved connection, the tree shows the server,
 * its database and collection, Disconnect on the toolbar closes it, and the recent connection
 * connects it again and is kept for the next start. The launcher runs on the test thread; a
 * second thread plays the user.
 */
class ConnectionTreeTest {

    /**
     * JUnit gives each test its own directory, and it becomes `user.home`, so settings and saved
     * connections from one test never reach the next.
     */
    @TempDir
    Path home;

    /**
     * Created in `launch`; it stays null if `launch` fails before starting the server, which
     * `stopServer` allows for.
     */
    private MongoServer server;

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.shutdownNow();
        }
    }

    /** The steps of the user, run on their own thread while the launcher runs. */
    private interface UserScript {
        /**
         * Anything thrown here is caught on the user thread and rethrown by `launch` on the test
         * thread.
         */
        void play(Connection2 saved) throws Exception;
    }

    /**
     * Starts mongo-java-server with the database shop and its collection orders, saves a
     * connection to it on a fresh home, runs AppLauncher on this thread and the script on a
     * second one, which closes the main window when it ends.
     */
    private Connection2 launch(UserScript script) throws Exception {
        server = new MongoServer(new MemoryBackend());
        // Port 0 lets the operating system pick a free port; the port is read back on the next
        // line for the client and the saved connection.
        server.bind("127.0.0.1", 0);
        int port = server.getLocalAddress().getPort();
        try (MongoClient client = new MongoClient(new ServerAddress("127.0.0.1", port))) {
            // A database and collection exist on this server only once a document is written, so
            // the tree has `shop` and `orders` to show.
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
        }

        // Set before the initialisation calls below, so anything they derive from the home
        // directory lands in the temporary one.
        System.setProperty("user.home", home.toString());
        Studio3TApp.configureLogging();
        AppInfo.initialize();
        AppSettings.load();
        Connection2 saved = new Connection2();
        // `connectFromConnectionManager` picks the table row by this exact name, and the port
        // makes it specific to this run's server.
        saved.setName("Local test " + port);
        saved.addNode(new ConnectionHandle("127.0.0.1", port));
        ConnectionManager2.getInstance().save(saved);

        // Carries any throwable from the user thread to the test thread, where it is checked after
        // `join`.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Assigned before the user thread starts, because that thread finds the UI thread's
        // `Display` through it.
        mainThread = Thread.currentThread();
        Thread user = new Thread(() -> {
            try {
                script.play(saved);
            } catch (Throwable e) {
                failure.set(e);
            } finally {
                // Runs even when the script failed. When a display exists and is not disposed, the
                // main shell is closed on the UI thread; otherwise nothing is posted.
                Display mainDisplay = Display.findDisplay(mainThread);
                if (mainDisplay != null && !mainDisplay.isDisposed()) {
                    mainDisplay.asyncExec(() -> AppContext.getInstance().getShell().close());
                }
            }
        }, "user");
        user.start();
        AppLauncher.run();
        // Joining before reading `failure` makes sure the script has finished and any failure is
        // recorded.
        user.join();
        if (failure.get() != null) {
            // Wraps every kind of throwable, so a failed assertion and an unexpected exception
            // both fail the test with the user-thread cause attached.
            throw new AssertionError(failure.get());
        }
        return saved;
    }

    @Test
    void connectShowsTheServerTreeDisconnectClosesItAndRecentConnectsAgain() throws Exception {
        Connection2 saved = launch(this::connectDisconnectAndReconnect);

        // the recent connection is kept for the next start
        ConnectionTreeContext next = new ConnectionTreeContext(AppContext.create(null));
        next.initialize();
        assertEquals(saved.getId(), next.getRecentConnections().iterator().next().getId());
    }

    @Test
    void addDatabaseThenCollectionCreatesItOnTheServer() throws Exception {
        launch(saved -> {
            DataManagerWindow window = connectFromConnectionManager(saved.getName());

            // Add Database... adds a node that only exists in the tree
            ui(() -> {
                // The connection node is selected first, the way a user would before choosing Add
                // Database.
                window.getViewer().setSelection(new StructuredSelection(window.getConnectionNodes().get(0)));
                return null;
            });
            // Posted with `asyncExec` rather than `ui`: if the call opens a dialog that runs its
            // own event loop, `syncExec` would block this thread until the dialog closed, and the
            // dialog could never be answered.
            display.asyncExec(window::addDatabase);
            Shell addDatabase = waitForShell("Add Database", 30_000);
            display.asyncExec(() -> {
                ((Text) ToolsWindow.children(addDatabase).stream().filter(c -> c instanceof Text).findFirst().get()).setText("newdb");
                press(addDatabase, "OK");
            });
            // `itemTexts` flattens the whole tree, so the new node is found at whatever depth it
            // appears.
            waitFor(() -> ui(() -> itemTexts(window.getTree().getItems()).contains("newdb")));

            // Add Collection... on the new database creates it on the server, with the collection
            display.asyncExec(window::addCollection);
            Shell addCollection = waitForShell("Add New Collection", 30_000);
            display.asyncExec(() -> {
                ((Text) ToolsWindow.children(addCollection).stream().filter(c -> c instanceof Text).findFirst().get()).setText("logs");
                press(addCollection, "Create");
            });
            waitFor(() -> {
                // Checks the server itself with a separate client, so this passes only once the
                // collection really exists there, not just in the tree.
                try (MongoClient client = new MongoClient(new ServerAddress(server.getLocalAddress()))) {
                    return client.getDatabase("newdb").listCollectionNames().into(new ArrayList<>()).contains("logs");
                }
            });
            waitFor(() -> ui(() -> {
                // The viewer creates items only for expanded nodes, so everything is expanded
                // before the texts are read.
                window.getViewer().expandAll();
                return itemTexts(window.getTree().getItems()).contains("logs");
            }));
        });
    }

    /**
     * Written on the test thread before the user thread starts, then read by the user thread.
     */
    private Thread mainThread;
    private Display display;

    /** Waits for the main window, then connects the named connection from the connection manager. */
    private DataManagerWindow connectFromConnectionManager(String savedName) throws Exception {
        waitFor(() -> {
            display = Display.findDisplay(mainThread);
            try {
                // The short-circuit keeps `ui` from running while `display` is still null.
                return display != null && AppContext.getInstance() != null
                        && ui(() -> AppContext.getInstance().getShell().getDisplay() == display
                                && AppContext.getInstance().getDataManagerWindow() != null);
            } catch (NullPointerException e) {
                // the display is found while it is still being created
                return false;
            }
        });

        // first run: the welcome dialog; then the connection manager (File > Connect... when the
        // settings do not open it at startup), whose Connect connects the saved connection
        Shell welcome = waitForShell("Welcome to", 30_000);
        display.asyncExec(() -> press(welcome, "Get Started"));
        // The short 3-second wait returns null when the settings do not open the manager at
        // startup, which selects the menu fallback below.
        Shell manager = waitForShell("Connection Manager", 3_000);
        if (manager == null) {
            // `menuItem` strips '&' and matches by prefix, so "Connect..." finds the entry
            // whatever its mnemonic or suffix.
            display.asyncExec(() -> menuItem("File", "Connect...").notifyListeners(SWT.Selection, new Event()));
            manager = waitForShell("Connection Manager", 30_000);
        }
        // An effectively final copy, so the lambda below can use it.
        Shell managerShell = manager;
        display.asyncExec(() -> {
            Table table = (Table) ToolsWindow.children(managerShell).stream().filter(c -> c instanceof Table).findFirst().get();
            // Selects the row whose first column equals the name. If several rows match, the last
            // one stays selected; if none matches, the selection is left as it was.
            for (int i = 0; i < table.getItemCount(); i++) {
                if (table.getItem(i).getText(0).equals(savedName)) {
                    table.setSelection(i);
                }
            }
            // Button text is compared exactly, mnemonic '&' included.
            press(managerShell, "&Connect");
        });
        DataManagerWindow window = ui(() -> AppContext.getInstance().getDataManagerWindow());
        // Exactly one connection node means the connect finished and nothing was added twice.
        waitFor(() -> ui(() -> window.getConnectionNodes().size() == 1));
        return window;
    }

    private void connectDisconnectAndReconnect(Connection2 saved) throws Exception {
        DataManagerWindow window = connectFromConnectionManager(saved.getName());
        // the tree shows the server, its database and its collection
        waitFor(() -> ui(() -> {
            window.getViewer().expandAll();
            return itemTexts(window.getTree().getItems()).contains("orders");
        }));
        List<String> texts = ui(() -> itemTexts(window.getTree().getItems()));
        // The flattened list starts with the top-level connection item, so its text must carry the
        // saved name.
        assertTrue(texts.get(0).contains(saved.getName()), texts.toString());
        assertTrue(texts.contains("shop"), texts.toString());

        // Disconnect on the toolbar closes the selected connection and empties the tree
        Connection3 live = ui(() -> {
            // Selecting, disconnecting and checking all run in one UI call, so the tree is already
            // empty when the count is asserted.
            ConnectionNode node = window.getConnectionNodes().get(0);
            window.getViewer().setSelection(new StructuredSelection(node));
            AppContext.getInstance().handleSelection();
            ToolItem disconnect = toolItem("Disconnect");
            assertTrue(disconnect.getEnabled());
            disconnect.notifyListeners(SWT.Selection, new Event());
            assertEquals(0, window.getTree().getItemCount());
            // The live connection is taken from the node before the test lets go of it, so its
            // closed state can be checked afterwards.
            return node.getConnection();
        });
        assertTrue(live.isClosed());

        // it is now the recent connection, and choosing it connects again
        List<Connection2> recent = ui(() -> new ArrayList<>(AppContext.getInstance().getApplication().getRecentConnections()));
        assertEquals(1, recent.size());
        assertEquals(saved.getId(), recent.get(0).getId());
        display.asyncExec(() -> {
            RecentConnectionsDropDownListener dropDown =
                    new RecentConnectionsDropDownListener(AppContext.getInstance(), toolItem("Connect").getParent());
            new RecentConnectionItemListener(dropDown, recent.get(0)).widgetSelected(null);
        });
        waitFor(() -> ui(() -> window.getConnectionNodes().size() == 1));
    }

    private <T> T ui(Callable<T> action) throws Exception {
        // Holds the value and any exception for the calling thread. An `Error`, such as a failed
        // assertion, is not caught here.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        display.syncExec(() -> {
            try {
                result.set(action.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Uses the 30-second limit and fails the test with "timed out".
        assertTrue(waitFor(condition, 30_000), "timed out");
    }

    private static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is read at least once. A null result counts as not yet, and an exception
        // from it ends the wait at once. With 3000 ms, that allows about 30 polls 100 ms apart.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(100);
        }
        return true;
    }

    /** The visible shell whose title starts so, or null when none appears in time. */
    private Shell waitForShell(String titleStart, long millis) throws Exception {
        // Every visible match is recorded on each poll, so when several shells match, the last one
        // in `getShells` order is returned.
        AtomicReference<Shell> found = new AtomicReference<>();
        waitFor(() -> ui(() -> {
            for (Shell shell : display.getShells()) {
                if (shell.isVisible() && shell.getText().startsWith(titleStart)) {
                    found.set(shell);
                }
            }
            return found.get() != null;
        }), millis);
        return found.get();
    }

    private static MenuItem menuItem(String menu, String item) {
        // Runs on the UI thread, since every caller posts it with `asyncExec`. Headers match
        // exactly and entries by prefix, both with '&' removed.
        for (MenuItem header : AppContext.getInstance().getShell().getMenuBar().getItems()) {
            if (header.getText().replace("&", "").equals(menu)) {
                for (MenuItem child : header.getMenu().getItems()) {
                    if (child.getText().replace("&", "").startsWith(item)) {
                        return child;
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + menu + " > " + item);
    }

    private static void press(Shell shell, String text) {
        // Takes the first matching button in depth-first order and only fires `Selection`; no
        // check or radio state is changed.
        for (Control control : ToolsWindow.children(shell)) {
            if (control instanceof Button && text.equals(((Button) control).getText())) {
                control.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + shell.getText());
    }

    private static ToolItem toolItem(String text) {
        // Searches the toolbars among all descendants of the main shell and returns the first item
        // with exactly that text.
        for (Control control : ToolsWindow.children(AppContext.getInstance().getShell())) {
            if (control instanceof ToolBar) {
                for (ToolItem item : ((ToolBar) control).getItems()) {
                    if (text.equals(item.getText())) {
                        return item;
                    }
                }
            }
        }
        throw new AssertionError("no tool item " + text);
    }


    private static List<String> itemTexts(TreeItem[] items) {
        // Pre-order: each item comes before its descendants, for example the connection, then
        // `shop`, then `orders`.
        List<String> texts = new ArrayList<>();
        for (TreeItem item : items) {
            texts.add(item.getText());
            texts.addAll(itemTexts(item.getItems()));
        }
        return texts;
    }
}
