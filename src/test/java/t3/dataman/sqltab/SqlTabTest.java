/*
 * One main window serves the whole class: @BeforeAll opens it and inserts three orders, and
 * @AfterAll closes it. The static fields hold the window's connection, display and context for the
 * test and its helpers. The test opens the SQL tab from the tree and checks the default statement,
 * the toolbar items shown and the editor's width. It then runs one of two statements by caret
 * position, reads the documents and result tabs, and saves and reloads the script.
 */
package t3.dataman.sqltab;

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
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.docsview.BaseDocsView;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.ToolsWindow;
import t3.utils.connman.Connection3;
import t3.utils.document.Document2;

/**
 * The SQL tab opened from the connection tree on a collection of the MongoDB stand-in: the statement at
 * the caret runs as a MongoDB query and shows its documents, and the script is saved to a .sql file
 * and opened again.
 */
class SqlTabTest {

    @TempDir
    static Path home;

    static ToolsWindow tools;
    static Connection3 connection;
    static Display display;
    static AppContext window;

    @BeforeAll
    static void start() throws Exception {
        openWindow();
        connection.getDatabase("shop").getCollection("orders").insertMany(Arrays.asList(
                new Document("_id", 1).append("item", "pen").append("qty", 5),
                new Document("_id", 2).append("item", "ink").append("qty", 2),
                new Document("_id", 3).append("item", "cap").append("qty", 9)));
    }

    @AfterAll
    static void stop() {
        // Stays null when openWindow failed, and closing is then skipped.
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


    /**
     * Delegates to ToolsWindow.waitFor on this class's display with a limit of 30.
     */
    private static void waitFor(BooleanSupplier condition) {
        ToolsWindow.waitFor(display, 30, condition);
    }

    /** The text that the result tab of the given title shows. */
    private static String shownIn(SqlTab tab, String title) {
        // Looks through the folder that holds the results tab for the item with this exact title.
        // Inside a composite it takes the first StyledText among all descendants. It gives null
        // when no tab has that title or none holds a StyledText.
        for (CTabItem item : tab.resultsTab.getParent().getItems()) {
            if (title.equals(item.getText())) {
                Control control = item.getControl();
                for (Control part : control instanceof Composite ? ToolsWindow.children((Composite) control) : List.of(control)) {
                    if (part instanceof StyledText) {
                        return ((StyledText) part).getText();
                    }
                }
            }
        }
        return null;
    }


    @Test
    void theStatementAtTheCaretRunsAndTheScriptIsSavedAndOpened() throws Exception {
        SqlTab tab = (SqlTab) tools.fromTree("Open SQL", "shop", "Collections", "orders");
        assertEquals("select *\nfrom orders;\n", tab.sqlText.getText());
        // the toolbar shows Open, Save and Execute, and the editor fills the tab's width
        while (display.readAndDispatch()) {
            // lays the tab out
        }
        // Counts only toolbars that are laid out (visible and wider than zero) and items with a
        // width and a tooltip. The label is the tooltip's first word with & removed; a tooltip
        // such as 'E&xecute (F5)' gives 'Execute'.
        List<String> shown = new ArrayList<>();
        for (Control control : ToolsWindow.children(tab)) {
            if (control instanceof ToolBar && control.isVisible() && control.getSize().x > 0) {
                for (ToolItem item : ((ToolBar) control).getItems()) {
                    if (item.getWidth() > 0 && item.getToolTipText() != null) {
                        shown.add(item.getToolTipText().split(" ")[0].replace("&", ""));
                    }
                }
            }
        }
        assertTrue(shown.containsAll(Arrays.asList("Open", "Save", "Execute")), shown.toString());
        // Allows the editor's parent to be up to 10 pixels narrower than the tab's client area.
        assertTrue(tab.sqlText.getParent().getSize().x >= tab.getClientArea().width - 10,
                tab.sqlText.getParent().getSize() + " in " + tab.getClientArea());

        String script = "select item from orders where qty > 1 order by qty desc;\nselect * from orders where qty < 0;\n";
        tab.sqlText.setText(script);
        // Offset 3 lies inside the first statement ('sel|ect item ...'), so only that statement
        // runs. qty > 1 sorted descending gives cap (9), pen (5), ink (2); the second statement
        // would match nothing.
        tab.sqlText.setCaretOffset(3);
        tab.executeQuery();
        BaseDocsView view = (BaseDocsView) tab.resultsTab.getControl();
        // Waits until the view holds a result with at least one document before reading it.
        waitFor(() -> view.getResult() != null && !view.getResult().getResultSet().getDocuments().isEmpty());
        List<Object> items = new ArrayList<>();
        for (Object document : view.getResult().getResultSet().getDocuments()) {
            items.add(((Document2) document).getFieldValue("item"));
        }
        assertEquals(Arrays.asList("cap", "pen", "ink"), items);
        assertTrue(shownIn(tab, "SQL Query").startsWith("select item from orders where qty > 1"), shownIn(tab, "SQL Query"));
        String code = shownIn(tab, "Query Code");
        // The generated MongoDB query must name the collection and use $gt for qty > 1.
        assertTrue(code.contains("orders") && code.contains("$gt"), code);

        Path file = home.resolve("orders.sql");
        // saveScript and loadScript report success as a boolean. After loading, the selected tab
        // of the main folder carries the file's name.
        assertTrue(tab.saveScript(file.toString(), tab.getScriptText()));
        assertEquals(script, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        tab.sqlText.setText("");
        assertTrue(tab.loadScript(file.toString(), new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
        assertEquals(script, tab.sqlText.getText());
        assertEquals("orders.sql", window.getFolderComposite().getTabFolder().getSelection().getText());
        tab.dispose();
    }
}
