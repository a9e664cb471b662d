/*
 * Drives the export tab through its widgets as a user would. A Mongo server seeded with two
 * orders, a saved connection and the main window are set up once for the class, with user.home
 * pointed at a temporary folder. The test opens an export tab for one collection, finds the
 * destination text field and the Execute tool item by walking the widget tree, fires the item,
 * then polls until the JSON file holds both orders. The find helper reaches widgets the test holds
 * no references to.
 */
package t3.utils.export.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import app.utils.AppInfo;
import app.utils.AppPaths;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.ToolsWindow;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.export.csv.ui.DestinationPanel;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ExportSource;
import t3.utils.gui.FileChooserField;
import t3.utils.gui.FontRegistry;
import t3.utils.settings.AppSettings;
import t3.utils.state.StateManager;

/**
 * The export tab as a view opens it after its export wizard: one unit for the source, its target
 * file set in the unit's tab, then Execute writes the file.
 */
class ExportTabJobTest {

    /**
     * Static, so one folder serves the class as user.home and as the export's output folder.
     */
    @TempDir
    static Path home;

    static MongoServer server;
    static String userHome;
    static Display display;
    static AppContext window;
    static Connection2 connection;

    @BeforeAll
    static void start() throws Exception {
        server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        int port = server.getLocalAddress().getPort();
        try (MongoClient client = new MongoClient(new ServerAddress("127.0.0.1", port))) {
            // Pen goes in before ink; the final check relies on this order surviving into the
            // file.
            client.getDatabase("shop").getCollection("orders").insertMany(Arrays.asList(new Document("_id", 1).append("item", "pen"),
                    new Document("_id", 2).append("item", "ink")));
        }
        userHome = System.getProperty("user.home");
        // Switched before AppInfo and AppSettings start so everything the app saves lands in the
        // temporary home; stop restores it.
        System.setProperty("user.home", home.toString());
        AppInfo.initialize();
        AppSettings.load();
        connection = new Connection2();
        connection.setName("local");
        connection.addNode(new ConnectionHandle("127.0.0.1", port));
        ConnectionManager2.getInstance().save(connection);
        display = Display.getDefault();
        FontRegistry.initFonts();
        StateManager.init(AppPaths.getDataPath("state"));
        Shell shell = new Shell(display);
        // The main shell, as the launcher keeps it, which the tab folder of the window follows.
        ToolsWindow.setMainShell(shell);
        window = AppContext.create(shell);
        window.open();
    }

    @AfterAll
    static void stop() {
        window.getShell().dispose();
        server.shutdownNow();
        System.setProperty("user.home", userHome);
    }

    @Test
    void aCollectionToAJsonFileFromTheExportTab() throws Exception {
        List<ExportSource> sources = Arrays.asList(new CollectionSource(connection.getId(), "shop", "orders"));
        // The cast on the next line relies on the new export tab being the selected tab of the
        // folder.
        window.runExport(sources, ExportOptions.createJson());
        ExportUnitsTab tab = (ExportUnitsTab) window.getFolderComposite().getTabFolder().getSelection().getControl();

        Path target = home.resolve("orders.json");
        // One source makes one unit, so the first destination panel is the only one.
        DestinationPanel destination = find(tab, DestinationPanel.class).get(0);
        // Typing into the chooser's own Text sets the unit's target path, just as typing by hand
        // would.
        find(find(destination, FileChooserField.class).get(0), Text.class).get(0).setText(target.toString());
        // Searches every toolbar of the tab for the item labelled Execute; get() throws if none is
        // found, failing the test.
        ToolItem execute = find(tab, ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
                .filter(item -> "Execute".equals(item.getText())).findFirst().get();
        // Sends the selection event straight to the item's listeners, with no real click needed.
        execute.notifyListeners(SWT.Selection, new Event());

        // The file can exist before it is complete, so the wait also needs the second order's
        // value in it.
        waitFor(() -> Files.exists(target) && read(target).contains("\"ink\""));
        String json = read(target);
        assertTrue(json.indexOf("\"pen\"") < json.indexOf("\"ink\""), json);
        // Splitting on the key gives one more piece than there are keys: two "item" keys give
        // three pieces, so 3 - 1 = 2.
        assertEquals(2, json.split("\"item\"").length - 1, json);
    }

    /**
     * A read error gives "" so the polling condition just stays false until the file can be read.
     */
    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Depth first over all descendants, in child order; a match that is also a Composite is
     * searched as well.
     */
    private static <T> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(find((Composite) child, type));
            }
        }
        return found;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ToolsWindow.waitFor(display, 30, condition);
    }
}
