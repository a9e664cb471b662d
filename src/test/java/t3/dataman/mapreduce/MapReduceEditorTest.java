/*
 * Tests the map-reduce editor on a collection of the connection that the main window opens. Before
 * any test, one window is opened on a temporary home and shop.orders gets four documents (tags a,
 * b, a, c with qty 5, 2, 9, 1). Each test then opens a fresh editor from the connection tree and
 * closes it afterwards. The helpers set the step functions, tick a step's use box or choose an
 * output mode, and fire the Selection listener each time so the editor reacts as it does to a
 * click. Results are read back as sorted "_id=value" strings, either from the editor's selected
 * result tab or straight from a collection.
 */
package t3.dataman.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import t3.dataman.ui.AppContext;
import t3.dataman.ui.ToolsWindow;
import t3.utils.connman.Connection3;
import t3.utils.document.Document2;
import t3.utils.mapreduce.OutputMode;

/**
 * The jobs of the map-reduce editor, opened by the main window on a collection of the MongoDB
 * stand-in: the functions, scope and query of a job, its output modes, the input and output of its
 * steps, and job script files.
 */
class MapReduceEditorTest {

    /**
     * Static, so one folder serves the whole class: the window is opened on it as home, and the
     * saved job script is written into it.
     */
    @TempDir
    static Path home;

    /**
     * Set once by openWindow and shared by every test, while the editor field below is replaced
     * before each test.
     */
    static ToolsWindow tools;
    static Connection3 connection;
    static Display display;
    static AppContext window;

    MapReduceTab editor;

    /**
     * The seeded quantities fix the totals the tests expect when grouping by tag: a = 5 + 9 = 14,
     * b = 2, c = 1.
     */
    @BeforeAll
    static void start() throws Exception {
        openWindow();
        MongoCollection<Document> orders = connection.getDatabase("shop").getCollection("orders");
        orders.insertMany(Arrays.asList(
                new Document("_id", 1).append("qty", 5).append("tag", "a"),
                new Document("_id", 2).append("qty", 2).append("tag", "b"),
                new Document("_id", 3).append("qty", 9).append("tag", "a"),
                new Document("_id", 4).append("qty", 1).append("tag", "c")));
        // Gives the reports database a collection, so the database exists on the server before any
        // job writes its output there.
        connection.getDatabase("reports").getCollection("notes").insertOne(new Document("note", 1));
    }

    @AfterAll
    static void stop() {
        // Guards against openWindow having failed, which would leave tools unset.
        if (tools != null) {
            tools.close();
        }
    }

    /** Starts the main window as the program does, with a connection to the MongoDB stand-in in its tree. */
    static void openWindow() {
        tools = ToolsWindow.open(home);
        connection = tools.connection;
        display = tools.display;
        window = tools.window;
    }


    @BeforeEach
    void openEditor() {
        editor = open();
    }

    @AfterEach
    void closeEditor() {
        editor.closeContent();
    }

    /** Opens a map-reduce editor on the orders from the connection tree. */
    private static MapReduceTab open() {
        // Picks the menu entry on the tree node reached by this path; the cast fails with
        // ClassCastException if that entry yields another kind of tab.
        return (MapReduceTab) tools.fromTree("Open Map-Reduce", "shop", "Collections", "orders");
    }

    /**
     * The cast checks at run time that findTab returned a tab of the requested class.
     */
    private <T extends AbstractJobTab> T tab(Class<T> type) {
        return type.cast(editor.findTab(type));
    }

    private void functions(String map, String reduce) {
        tab(MapTab.class).functionText.setText(map);
        tab(ReduceTab.class).functionText.setText(reduce);
    }

    /**
     * In SWT, setSelection fires no event, so the listener is notified by hand and the tab's
     * use-in-job state follows the box.
     */
    private static void use(AbstractJobTab tab, boolean use) {
        tab.enableCheckbox.setSelection(use);
        tab.enableCheckbox.notifyListeners(SWT.Selection, new Event());
    }

    private void output(OutputMode mode, String collection, String database) {
        OptionsTab options = tab(OptionsTab.class);
        // The combo is indexed like outputModes, and the notification lets the tab update its
        // outputMode field, which the save test reads back.
        options.outputActionCombo.select(options.outputModes.indexOf(mode));
        options.outputActionCombo.notifyListeners(SWT.Selection, new Event());
        options.outputCollectionField.setText(collection);
        options.selectDatabase(database);
    }

    /**
     * Every wait uses the shared display and a limit of 30, passed to ToolsWindow.waitFor.
     */
    private static void waitFor(BooleanSupplier condition) {
        ToolsWindow.waitFor(display, 30, condition);
    }

    /** "_id=value" for each document the result tab of the latest run shows, sorted. */
    private List<String> shown() {
        // The selected result tab is taken to be the latest run's; the job runs asynchronously, so
        // the wait covers a job being attached, finishing and producing a result.
        MapReduceResultView view = (MapReduceResultView) editor.resultsFolder.getSelection().getControl();
        waitFor(() -> view.job != null && !view.job.running && view.getResult() != null);
        List<String> pairs = new ArrayList<>();
        for (Object document : view.getResult().getResultSet().getDocuments()) {
            Document2 shown = (Document2) document;
            pairs.add(pair(shown.getFieldValue("_id"), shown.getFieldValue("value")));
        }
        // Natural string order makes the comparison independent of the order in which documents
        // arrive, e.g. "a=..." sorts before "b=...".
        pairs.sort(null);
        return pairs;
    }

    /** "_id=value" for each document of a collection, sorted. */
    private static List<String> stored(String database, String collection) {
        List<String> pairs = new ArrayList<>();
        for (Document document : connection.getDatabase(database).getCollection(collection).find()) {
            pairs.add(pair(document.get("_id"), document.get("value")));
        }
        pairs.sort(null);
        return pairs;
    }

    private static String pair(Object id, Object value) {
        // Numbers are widened to double so an int 14 and a JavaScript 14.0 both print "14.0"; a
        // missing value prints as null, e.g. "1=null".
        return id + "=" + (value instanceof Number ? String.valueOf(((Number) value).doubleValue()) : value);
    }

    /** The functions, scope and query of a job, run inline. */
    @Test
    void aJobRunsItsFunctionsWithScopeOnTheQueriedDocuments() {
        // Trace: the query qty > 1 keeps _id 1, 2 and 3 and drops _id 4 (qty 1), so map emits a:5,
        // a:9 and b:2, reduce gives a=14 and b=2, and finalize multiplies by the scope's factor
        // 10, giving 140 and 20, with no c.
        functions("function() { emit(this.tag, this.qty); }", "function(key, values) { return Array.sum(values); }");
        tab(QueryTab.class).setQuery("{ qty: { $gt: 1 } }");
        tab(FinalizeTab.class).setFunction("function(key, value) { return value * factor; }");
        use(tab(FinalizeTab.class), true);
        tab(ScopeTab.class).setScope("{ factor: 10 }");
        use(tab(ScopeTab.class), true);

        assertTrue(editor.runJob());
        assertEquals(Arrays.asList("a=140.0", "b=20.0"), shown());
    }

    /** Replace, merge and reduce into a collection of another database. */
    @Test
    void eachOutputModeWritesTheOutputCollection() {
        functions("function() { emit(this.tag, this.qty); }", "function(key, values) { return Array.sum(values); }");
        // REPLACE writes one document per tag: a=14, b=2, c=1.
        output(OutputMode.REPLACE, "totals", "reports");
        assertTrue(editor.runJob());
        waitFor(() -> stored("reports", "totals").size() == 3);
        assertEquals(Arrays.asList("a=14.0", "b=2.0", "c=1.0"), stored("reports", "totals"));

        // A document written outside the job; MERGE keeps keys the job does not produce, so the
        // collection grows to four.
        connection.getDatabase("reports").getCollection("totals").insertOne(new Document("_id", "d").append("value", 7.0));
        output(OutputMode.MERGE, "totals", "reports");
        assertTrue(editor.runJob());
        waitFor(() -> stored("reports", "totals").size() == 4);
        assertEquals(Arrays.asList("a=14.0", "b=2.0", "c=1.0", "d=7.0"), stored("reports", "totals"));

        // REDUCE passes each stored value together with the new one through the reduce function: a
        // 14 + 14 = 28, b 2 + 2 = 4, c 1 + 1 = 2, while d, which the job never emits, stays at 7.
        output(OutputMode.REDUCE, "totals", "reports");
        assertTrue(editor.runJob());
        // the reduced documents are written one after the other: all of them are waited for
        List<String> reduced = Arrays.asList("a=28.0", "b=4.0", "c=2.0", "d=7.0");
        // The count is already four before this run, so the wait compares the full contents
        // instead of the size.
        waitFor(() -> stored("reports", "totals").equals(reduced));
        assertEquals(reduced, stored("reports", "totals"));

        // REPLACE again drops d, so the wait for three documents shows that the earlier contents
        // are discarded.
        output(OutputMode.REPLACE, "totals", "reports");
        assertTrue(editor.runJob());
        waitFor(() -> stored("reports", "totals").size() == 3);
    }

    /** Each step shows its input or output, capped by the preview limit. */
    @Test
    void theInputAndOutputOfEachStepAreShown() {
        functions("function() { emit(this.tag, this.qty); }", "function(key, values) { return Array.sum(values); }");
        tab(FinalizeTab.class).setFunction("function(key, value) { return -value; }");
        // Caps every preview at three documents.
        tab(OptionsTab.class).previewLimitField.setText("3");

        tab(MapTab.class).showInput();
        // With no query and a limit of 3, the input is _id 1, 2 and 3; the orders have no value
        // field, so each shows null.
        assertEquals(Arrays.asList("1=null", "2=null", "3=null"), shown());
        tab(MapTab.class).showOutput();
        // Map output of those three orders only (a:5, b:2, a:9); the c emitted by _id 4 lies past
        // the limit.
        assertEquals(Arrays.asList("a=5.0", "a=9.0", "b=2.0"), shown());
        tab(ReduceTab.class).showOutput();
        // Reduce works on the capped map output, so c is absent and a = 5 + 9 = 14.
        assertEquals(Arrays.asList("a=14.0", "b=2.0"), shown());
        tab(FinalizeTab.class).showOutput();
        // Finalize negates each reduced value: a=-14, b=-2.
        assertEquals(Arrays.asList("a=-14.0", "b=-2.0"), shown());
    }

    @Test
    void aJobIsSavedAndOpenedAgain() throws Exception {
        // Counts the orders per tag, with values.length taken as the count of emitted 1s.
        functions("function() { emit(this.tag, 1); }", "function(key, values) { return values.length; }");
        tab(QueryTab.class).setQuery("{ tag: \"a\" }");
        output(OutputMode.MERGE, "counts", "reports");
        Path file = home.resolve("job.js");
        // Writes the editor's script text into the temporary home.
        assertTrue(editor.saveFile(file.toString(), editor.getScriptText()));

        MapReduceTab other = open();
        try {
            // Loads the saved file's text into a second editor opened on the same collection.
            assertTrue(other.loadState(file.toString(), new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
            // The editor field is swapped so the tab helper reads the loaded editor; it is
            // restored before the finally block so closeEditor still closes the original, while
            // the finally closes the loaded one.
            MapReduceTab opened = editor;
            editor = other;
            assertEquals("function() { emit(this.tag, 1); }", tab(MapTab.class).functionText.getText());
            assertEquals("function(key, values) { return values.length; }", tab(ReduceTab.class).functionText.getText());
            assertTrue(tab(QueryTab.class).queryText.getText().contains("tag"));
            // Finalize was never ticked in this job, so the loaded state must leave it unused.
            assertFalse(tab(FinalizeTab.class).isUseInJob());
            assertEquals(OutputMode.MERGE, tab(OptionsTab.class).outputMode);
            assertEquals("counts", tab(OptionsTab.class).outputCollectionField.getText());
            assertEquals("reports", tab(OptionsTab.class).getSelectedDatabase());
            editor = opened;
        } finally {
            other.closeContent();
        }
    }
}
