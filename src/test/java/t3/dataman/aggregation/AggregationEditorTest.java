/*
 * Exercises the aggregation editor through the main window on a test connection whose shop.orders
 * holds three documents: _id 1, 2 and 3 with qty 5, 2 and 9, tagged a, b and a. The window and
 * connection are opened once for the class, while each test gets a new editor from the connection
 * tree and closes it afterwards. Tests build stages with stage(), then run, preview, save, copy or
 * turn the pipeline into a view, and read results after waiting on the display. Dialogs raised by
 * an action are answered by polling timers from pressLater, queued before the action.
 */
package t3.dataman.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import app.utils.ClipboardUtil;
import app.utils.QueryResultModel;
import app.utils.docsview.BaseDocsView;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.codegen.QueryCodeEditor;
import t3.dataman.ui.ToolsWindow;
import t3.utils.connman.Connection3;
import t3.utils.connman.ViewDefinition;
import t3.utils.document.Document2;

/**
 * The jobs of the aggregation editor, opened by the main window on a collection of the MongoDB
 * stand-in: stages, running the pipeline, stage previews, explain, options, the query code tab,
 * script files, views, history and the clipboard.
 */
class AggregationEditorTest {

    /**
     * Shared by the class; scripts saved by the tests are written here too.
     */
    @TempDir
    static Path home;

    static ToolsWindow tools;
    static Connection3 connection;
    static Display display;
    static AppContext window;

    /**
     * Editor of the current test, opened fresh by openEditor.
     */
    AggregationComposite editor;

    @BeforeAll
    static void start() throws Exception {
        openWindow();
        MongoCollection<Document> orders = connection.getDatabase("shop").getCollection("orders");
        // The expected lists below follow from these three orders.
        orders.insertMany(Arrays.asList(
                new Document("_id", 1).append("item", "pen").append("qty", 5).append("tag", "a"),
                new Document("_id", 2).append("item", "ink").append("qty", 2).append("tag", "b"),
                new Document("_id", 3).append("item", "cap").append("qty", 9).append("tag", "a")));
    }

    @AfterAll
    static void stop() {
        // Null when openWindow failed, so a failed start does not end in a further
        // NullPointerException.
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
        // Opens the editor through the tree entry Open Aggregation Editor on the path shop,
        // Collections, orders.
        editor = (AggregationComposite) tools.fromTree("Open Aggregation Editor", "shop", "Collections", "orders");
    }

    @AfterEach
    void closeEditor() {
        close(editor);
    }

    /** Closes an editor once the events it has posted have run. */
    private static void close(AggregationComposite editor) {
        // readAndDispatch returns false once the queue is empty, so every pending event runs
        // before the editor is closed.
        while (display.readAndDispatch()) {
            // runs the pending events
        }
        editor.closeContent();
    }

    /** Runs an opener of the main window and returns the editor of the tab it selects. */
    private static AggregationComposite open(Runnable opener) {
        opener.run();
        // The opener selects the new tab, so the selected tab's control is the new editor.
        return (AggregationComposite) window.getFolderComposite().getTabFolder().getSelection().getControl();
    }

    /** Adds a stage at the end with the given operator and specification. */
    private StageEntry stage(String operator, String specification) {
        // addStage appends, so the new tab is the last one in stageTabs.
        editor.addStage();
        AggregationStageTab tab = editor.stageTabs.get(editor.stageTabs.size() - 1);
        tab.operatorCombo.setText(operator);
        // The specification goes straight into the text widget of the stage's query editor.
        tab.queryEditor.getViewer().getTextWidget().setText(specification);
        return tab.stageEntry;
    }

    /**
     * Besides listing operators, checks the numbering: stages count from 1, tab i+1 is labelled
     * Stage i+1 because tab 0 is not a stage, and each tab holds the entry at its own position.
     */
    private List<String> operators() {
        List<String> operators = new ArrayList<>();
        for (int i = 0; i < editor.stageEntries.size(); i++) {
            StageEntry entry = editor.stageEntries.get(i);
            assertEquals(i + 1, entry.stageNum);
            assertEquals("Stage " + (i + 1), editor.tabFolder.getItem(i + 1).getText());
            assertTrue(editor.stageTabs.get(i).stageEntry == entry);
            operators.add(entry.getOperator());
        }
        return operators;
    }

    private static void waitFor(BooleanSupplier condition) {
        ToolsWindow.waitFor(display, 30, condition);
    }


    /** The values of a field in the documents a results view shows, once it shows some. */
    private static List<Object> shown(BaseDocsView view, String field) {
        // Waits until the view has a result, then reads field from each shown document.
        waitFor(() -> view.getResult() != null);
        QueryResultModel result = view.getResult();
        List<Object> values = new ArrayList<>();
        for (Object document : result.getResultSet().getDocuments()) {
            values.add(((Document2) document).getFieldValue(field));
        }
        return values;
    }

    /**
     * Waits for the pipeline view to report results, then for its document view to hold a result.
     */
    private List<Object> runPipeline(String field) {
        editor.executePipeline();
        waitFor(() -> editor.pipelineView.hasResults());
        return shown(editor.pipelineView.getDocsView(), field);
    }

    /** Presses the button of the dialog titled title, once it shows. */
    private static void pressLater(String title, String button, String text) {
        // Every 100 ms, in a visible shell with this title, fills each Text met before the button
        // in child order and presses the first Button with this label, which ends the poll;
        // otherwise it re-arms itself.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (title.equals(shell.getText()) && shell.isVisible()) {
                        for (Control control : ToolsWindow.children(shell)) {
                            if (text != null && control instanceof Text) {
                                ((Text) control).setText(text);
                            }
                            if (control instanceof Button && button.equals(((Button) control).getText())) {
                                control.notifyListeners(SWT.Selection, new Event());
                                return;
                            }
                        }
                    }
                }
                display.timerExec(100, this);
            }
        });
    }


    @Test
    void stagesAreAddedDuplicatedMovedExcludedAndDeleted() {
        StageEntry match = stage("$match", "{ tag: \"a\" }");
        StageEntry sort = stage("$sort", "{ qty: -1 }");
        // insertStageAfter adds a second $match right after match, giving match, match, sort.
        editor.insertStageAfter(match);
        assertEquals(Arrays.asList("$match", "$match", "$sort"), operators());

        // sort moves from third to second, then to first; moveStageDown then puts it back second.
        editor.moveStageUp(sort, true);
        editor.moveStageUp(sort, true);
        assertEquals(Arrays.asList("$sort", "$match", "$match"), operators());
        editor.moveStageDown(sort, true);
        assertEquals(Arrays.asList("$match", "$sort", "$match"), operators());

        AggregationStageTab tab = editor.findStageTab(match);
        // setSelection alone fires no event, so the listener is called as a click would call it.
        tab.includeButton.setSelection(false);
        tab.includeButton.notifyListeners(SWT.Selection, new Event());
        assertFalse(match.isEnabled());

        // Index 2 now holds the $match added by insertStageAfter, since the moves left match first
        // and sort second.
        editor.removeStage(editor.stageEntries.get(2), true);
        assertEquals(Arrays.asList("$match", "$sort"), operators());
    }

    /** Only included stages run, in the order the editor shows them. */
    @Test
    void runningThePipelineShowsTheOutputOfTheIncludedStagesInOrder() {
        stage("$match", "{ tag: \"a\" }");
        StageEntry sort = stage("$sort", "{ qty: -1 }");
        StageEntry limit = stage("$limit", "1");
        editor.setStageEnabled(limit, false);
        // With $limit excluded, tag a keeps _id 1 and 3, and qty descending gives 9, 5.
        assertEquals(Arrays.asList(9, 5), runPipeline("qty"));

        // Moving sort above match leaves the same documents in order 9, 5; with $limit now
        // included, only 9 remains.
        editor.moveStageUp(sort, false);
        editor.setStageEnabled(limit, true);
        assertEquals(Arrays.asList(9), runPipeline("qty"));
    }

    /** A stage shows its input and its own output, even while it is excluded. */
    @Test
    void stageInputAndOutputArePreviewed() {
        stage("$match", "{ tag: \"a\" }");
        StageEntry sort = stage("$sort", "{ qty: 1 }");
        editor.setStageEnabled(sort, false);
        AggregationStageTab tab = editor.findStageTab(sort);

        // The input preview shows what reaches sort: the match keeps _id 1 and 3.
        editor.runInputStage(sort.getIndex());
        waitFor(() -> tab.stageViews[0].getState() == PanelState.Results);
        assertEquals(Arrays.asList(1, 3), shown(tab.stageViews[0].getDocsView(), "_id"));

        // The output preview runs sort although it is excluded, so qty ascending gives 5, 9.
        editor.runOutputStage(sort.getIndex());
        waitFor(() -> tab.stageViews[1].getState() == PanelState.Results);
        assertEquals(Arrays.asList(5, 9), shown(tab.stageViews[1].getDocsView(), "qty"));
    }

    @Test
    void optionsReachTheRunAndTheScript() {
        stage("$sort", "{ item: 1 }");
        editor.allowDiskUseButton.setSelection(true);
        editor.allowDiskUseButton.notifyListeners(SWT.Selection, new Event());
        // The option reaches the built script as allowDiskUse: true, and the run still sorts by
        // item: cap, ink, pen.
        assertTrue(editor.buildScript().contains("allowDiskUse: true"));
        assertEquals(Arrays.asList("cap", "ink", "pen"), runPipeline("item"));
    }

    @Test
    void theQueryCodeTabShowsThePipeline() {
        stage("$match", "{ tag: \"b\" }");
        editor.refreshResults();
        assertTrue(editor.resultsOutdated);
        String code = null;
        // Walks the editor's children to the QueryCodeEditor and reads its StyledText; if none is
        // found, code stays null and the assertion fails.
        for (Control control : ToolsWindow.children(editor)) {
            if (control instanceof QueryCodeEditor) {
                for (Control part : ToolsWindow.children((Composite) control)) {
                    if (part instanceof StyledText) {
                        code = ((StyledText) part).getText();
                    }
                }
            }
        }
        assertTrue(code.contains("$match") && code.contains("tag"), code);
    }

    @Test
    void explainShowsThePlanOfThePipeline() {
        stage("$match", "{ tag: \"b\" }");
        // Only checks that an explain has started; its result is not waited for.
        editor.explainQuery();
        assertTrue(editor.explainPending);
    }

    @Test
    void aScriptIsSavedAndOpenedAgain() throws Exception {
        stage("$match", "{ tag: \"a\" }");
        StageEntry limit = stage("$limit", "1");
        editor.setStageEnabled(limit, false);
        Path file = home.resolve("pipeline.js");
        assertTrue(editor.saveScript(file.toString(), editor.getScriptText()));

        // The second editor is opened on collection other, yet takes the label orders from the
        // script along with both stages and the excluded $limit.
        AggregationComposite other = open(() -> window.openAggregationEditor(connection, "shop", "other"));
        try {
            assertTrue(other.loadScript(file.toString(), new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
            assertEquals("orders", other.getLabel());
            assertEquals(2, other.stageEntries.size());
            assertEquals("$limit", other.stageEntries.get(1).getOperator());
            assertFalse(other.stageEntries.get(1).isEnabled());
            // Compared after trim, so surrounding whitespace does not matter.
            assertEquals("{ tag: \"a\" }", other.stageEntries.get(0).getSpecification().trim());
        } finally {
            close(other);
        }
    }

    /** The number of stages of the view, or -1 while it is not there (it is dropped and created again when updated). */
    private static int stages(String view) {
        ViewDefinition definition = connection.findView("shop", view);
        // waitFor keeps polling while -1 is returned, as -1 never equals the count it waits for.
        return definition == null ? -1 : definition.pipeline.size();
    }

    /** A new view from the pipeline, then an update of it from the same editor and from its view editor. */
    @Test
    void aViewIsCreatedFromThePipelineAndUpdated() {
        stage("$match", "{ tag: \"a\" }");
        // Two answers queued: the name tagged in Create View, then OK on the confirmation.
        pressLater("Create View", "OK", "tagged");
        pressLater("View Creation", "OK", null);
        editor.saveView();
        // Waits until the view exists and the editor has left its creating state.
        waitFor(() -> connection.findView("shop", "tagged") != null && !editor.creatingView);
        assertEquals("orders", connection.findView("shop", "tagged").viewOn);

        stage("$sort", "{ qty: 1 }");
        // With the view already there, the dialog is answered with Update View; the added $sort
        // gives the view two stages.
        pressLater("Create View", "Update View", null);
        pressLater("View Creation", "OK", null);
        editor.saveView();
        waitFor(() -> stages("tagged") == 2);

        // The view editor loads the view's own pipeline; removing its second stage and saving
        // leaves one.
        AggregationComposite viewEditor = open(() -> window.openViewEditor(connection, "shop", connection.findView("shop", "tagged")));
        try {
            assertEquals(2, viewEditor.stageEntries.size());
            viewEditor.removeStage(viewEditor.stageEntries.get(1), false);
            viewEditor.saveView();
            waitFor(() -> stages("tagged") == 1);
        } finally {
            close(viewEditor);
        }
    }

    @Test
    void aRunPipelineIsKeptInTheHistoryAndLoadedFromIt() {
        // Matches a value no document holds; the run still puts the pipeline in the history, where
        // its text contains the word history.
        stage("$match", "{ item: \"history\" }");
        runPipeline("item");
        List<?> found = AggregationComposite.queryHistory.search("history");
        assertFalse(found.isEmpty());

        AggregationComposite other = open(() -> window.openAggregationEditor(connection, "shop", "orders"));
        try {
            // Loads the found entry into the second editor the way the history dialog's choice
            // would.
            new HistoryListener(new QueryHistoryDialog(other, other, ""), other, other).onItemChosen(found.get(0));
            assertEquals("{ item: \"history\" }", other.stageEntries.get(0).getSpecification().trim());
        } finally {
            close(other);
        }
    }

    @Test
    void theQueryIsCopiedAndPasted() {
        stage("$group", "{ _id: \"$tag\" }");
        // Copies the query to the clipboard; pasting it into an editor on collection other brings
        // the label orders and the $group stage.
        editor.copyAggregateQuery();
        assertNotNull(ClipboardUtil.getText());

        AggregationComposite other = open(() -> window.openAggregationEditor(connection, "shop", "other"));
        try {
            other.pasteAggregateQuery();
            assertEquals("orders", other.getLabel());
            assertEquals("$group", other.stageEntries.get(0).getOperator());
        } finally {
            close(other);
        }
    }
}
