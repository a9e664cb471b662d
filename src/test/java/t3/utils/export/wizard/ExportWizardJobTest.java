/*
 * Drives the export wizards through their SWT dialogs without blocking. Dialogs open non-modally;
 * press finds buttons by label and fires their selection, pumping the display until they exist and
 * are enabled. After Finish, the wizard's sources and createExportOptions become an ExportUnit
 * through ExportUnitFactory, which ExportRunner writes to a file in the temp home for checking.
 * One test takes a find query from the clipboard and runs it against an in-memory MongoDB, and
 * another only checks which format buttons a database or collection source enables. start and stop
 * swap user.home to the temp folder and back around each test.
 */
package t3.utils.export.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.bson.Document;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import app.utils.AppInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.export.ClipboardExportTarget;
import t3.utils.export.ContainerSource;
import t3.utils.export.options.ExportFormat;
import t3.utils.export.options.ExportSettings;
import t3.utils.export.options.ExportSettingsFactory;
import t3.utils.export.restore.CollectionTreeBinder;
import t3.utils.export.restore.FindQueryEditor;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.QueryResultSource;
import t3.utils.export.source.SelectedDocumentsSource;
import t3.utils.export.tabs.ExportOptions;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.units.ExportRunner;
import t3.utils.export.units.ExportUnit;
import t3.utils.export.units.ExportUnitFactory;
import t3.utils.settings.AppSettings;

/**
 * The export wizard of a document view, as the view opens it: the selected documents as the
 * source, CSV as the format, Finish; the unit made from its answers writes the file.
 */
class ExportWizardJobTest {

    /**
     * A fresh temporary folder per test, serving as user home and as the folder for exported
     * files.
     */
    @TempDir
    Path home;

    private String userHome;
    private Shell shell;

    @BeforeEach
    void start() {
        userHome = System.getProperty("user.home");
        // user.home is set before AppInfo and AppSettings initialize, so settings and saved
        // connections land in the temp folder.
        System.setProperty("user.home", home.toString());
        AppInfo.initialize();
        AppSettings.load();
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void stop() {
        shell.dispose();
        System.setProperty("user.home", userHome);
    }

    @Test
    void selectedDocumentsOfAViewToCsv() throws Exception {
        // Three documents are shown and the first and third selected; documentSource holds all
        // three, so two rows show the export used the selection.
        List<Object> shown = Arrays.asList(new BasicDBObject("_id", 1).append("name", "Ann"),
                new BasicDBObject("_id", 2).append("name", "Bob"), new BasicDBObject("_id", 3).append("name", "Cy"));
        ExportSettings settings = ExportSettingsFactory.createFlatNested();
        settings.selection = new SelectedDocumentsSource(Arrays.asList(shown.get(0), shown.get(2)));
        settings.documentSource = new QueryResultSource("", shown, null);
        ExportWizard2 wizard = new ExportWizard2(settings);
        ExportDialog dialog = new ExportDialog(shell, wizard);
        // open returns at once, so the test can press buttons on the open dialog; UI events are
        // then pumped only inside press and waitFor.
        dialog.setBlockOnOpen(false);
        dialog.open();

        // The labels are the dialog's own texts, & included; the sequence picks the source page,
        // moves on, picks CSV on the format page, moves on and finishes.
        press(dialog.getShell(), "Selected Documents");
        press(dialog.getShell(), "&Next >");
        press(dialog.getShell(), ExportFormat.CSV.getDescriptionTitle());
        press(dialog.getShell(), "&Next >");
        press(dialog.getShell(), "&Finish");

        assertEquals(Collections.singletonList(settings.selection), wizard.getSources());
        ExportOptions options = wizard.createExportOptions();
        ExportUnit unit = ExportUnitFactory.create(settings.selection, options);
        unit.setTarget(new ExportTarget(ContainerSource.of(home.resolve("selected.csv"))));
        // run returns the number of documents written, here 2, ids 1 and 3; the file holds the
        // header of field names and one line per selected document, without Bob.
        assertEquals(2, new ExportRunner(false, false, "", null).run(unit));
        List<String> lines = Files.readAllLines(home.resolve("selected.csv"), StandardCharsets.UTF_8);
        assertEquals(Arrays.asList("_id,name", "1,Ann", "3,Cy"), lines);
    }

    @Test
    void findQueryOnTheClipboardToJson() throws Exception {
        // This test alone starts a server on a free port; finally shuts it down even when an
        // assertion fails, while try-with-resources closes the client.
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        int port = server.getLocalAddress().getPort();
        try (MongoClient client = new MongoClient(new ServerAddress("127.0.0.1", port))) {
            client.getDatabase("shop").getCollection("orders").insertMany(Arrays.asList(new Document("_id", 1).append("qty", 10),
                    new Document("_id", 2).append("qty", 20), new Document("_id", 3).append("qty", 30)));
            Connection2 connection = new Connection2();
            connection.setName("local");
            connection.addNode(new ConnectionHandle("127.0.0.1", port));
            ConnectionManager2.getInstance().save(connection);
            // The clipboard holds a find with filter qty greater than 10 and sort by qty
            // descending, so of qty 10, 20 and 30 the expected export is 30 then 20.
            ClipboardExportTarget.getInstance().setContents("db.orders.find({ qty: { $gt: 10 } }).sort({ qty: -1 })");

            ExportWizard wizard = new ExportWizard();
            ExportDialog dialog = new ExportDialog(shell, wizard);
            dialog.setBlockOnOpen(false);
            dialog.open();
            press(dialog.getShell(), "Find query");
            press(dialog.getShell(), "&Next >");
            // The next page may take a while to appear, so events are pumped until the current
            // page is the one named find_query_page.
            waitFor(() -> "find_query_page".equals(dialog.getCurrentPage().getName()));
            // The editor and its collection tree are found by type inside the page's widget tree;
            // the tree selects the saved connection and the database is set to shop.
            FindQueryEditor query = (FindQueryEditor) find((Composite) dialog.getCurrentPage().getControl(), FindQueryEditor.class).get(0);
            find(query, CollectionTreeBinder.class).get(0).select(connection.getId());
            query.setDatabase("shop");
            press(dialog.getShell(), "&Next >");
            press(dialog.getShell(), "&Finish");

            ExportUnit unit = ExportUnitFactory.create((ExportSource) wizard.getSources().get(0), wizard.createExportOptions());
            unit.setTarget(new ExportTarget(ContainerSource.of(home.resolve("query.json"))));
            assertEquals(2, new ExportRunner(false, false, "", null).run(unit));
            String json = new String(Files.readAllBytes(home.resolve("query.json")), StandardCharsets.UTF_8);
            // Checks order by text position: 30 comes before 20, and 10, filtered out, is absent.
            assertTrue(json.indexOf("30") >= 0 && json.indexOf("30") < json.indexOf("20") && !json.contains("10"), json);
        } finally {
            server.shutdownNow();
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Pumps one UI event per pass and sleeps 10 ms when none is pending, failing after 20
        // seconds; it must run on the display's thread, since Display.getCurrent() returns null on
        // any other.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!Display.getCurrent().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    /**
     * Depth-first search below parent, parent itself excluded; isInstance also matches subclasses,
     * and a matching Composite is still searched inside.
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

    @Test
    void aDatabaseFromTheTreeOffersOnlyJsonAndMongodumpAndACollectionEveryFormat() throws Exception {
        // No server is started for this test; the saved connection only gives the sources an id,
        // and only button states are read.
        Connection2 saved = new Connection2();
        saved.setName("local");
        saved.addNode(new ConnectionHandle("127.0.0.1", 27017));
        ConnectionManager2.getInstance().save(saved);
        UUID id = saved.getId();
        ExportDialog database = new ExportDialog(shell, new SourceExportWizard(new ArrayList<>(
                Collections.singletonList(new DatabaseSource(id, "shop")))));
        database.setBlockOnOpen(false);
        database.open();
        // The booleans follow the order of the formats passed: a database source enables JSON and
        // mongodump but not CSV or collection export.
        assertEquals(Arrays.asList(true, true, false, false), enabled(database.getShell(), ExportFormat.JSON, ExportFormat.MONGODUMP,
                ExportFormat.CSV, ExportFormat.COLLECTION));
        database.close();

        ExportDialog collection = new ExportDialog(shell, new SourceExportWizard(new ArrayList<>(
                Collections.singletonList(new CollectionSource(id, "shop", "orders")))));
        collection.setBlockOnOpen(false);
        collection.open();
        // A collection source enables all four formats.
        assertEquals(Arrays.asList(true, true, true, true), enabled(collection.getShell(), ExportFormat.JSON, ExportFormat.MONGODUMP,
                ExportFormat.CSV, ExportFormat.COLLECTION));
        collection.close();
    }

    private static List<Boolean> enabled(Composite parent, ExportFormat... formats) {
        List<Boolean> result = new ArrayList<>();
        for (ExportFormat format : formats) {
            // Each format's button is found by its description title; a missing button fails with
            // the format as the message.
            result.add(buttons(parent).stream().filter(b -> format.getDescriptionTitle().equals(b.getText())).findFirst()
                    .orElseThrow(() -> new AssertionError(format)).isEnabled());
        }
        return result;
    }

    /** Presses the button once it is there and enabled; a field scan may run in the background first. */
    private static void press(Composite parent, String text) throws InterruptedException {
        Display display = parent.getDisplay();
        long end = System.currentTimeMillis() + 20_000;
        Button button;
        // The whole widget tree is scanned again on each pass, because the button may be created
        // or enabled later.
        while ((button = buttons(parent).stream().filter(b -> text.equals(b.getText()) && b.isEnabled()).findFirst().orElse(null)) == null) {
            assertTrue(System.currentTimeMillis() < end, "no enabled button " + text);
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        // notifyListeners does not change a radio button's state, so the button is selected first
        // for listeners that read getSelection.
        if ((button.getStyle() & SWT.RADIO) != 0) {
            button.setSelection(true);
        }
        // An empty Event is enough, since SWT fills in its type and widget when notifying.
        button.notifyListeners(SWT.Selection, new Event());
    }

    private static List<Button> buttons(Composite parent) {
        // The same depth-first walk as find, collecting only Button instances.
        List<Button> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (child instanceof Button) {
                found.add((Button) child);
            }
            if (child instanceof Composite) {
                found.addAll(buttons((Composite) child));
            }
        }
        return found;
    }
}
