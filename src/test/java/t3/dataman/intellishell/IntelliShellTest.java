/*
 * Runs IntelliShell end to end on the shop database, with the mongosh found on the PATH bound as
 * the shell executable. One window and connection are opened for the whole class in start and
 * closed in stop, and the test reaches the shell through the connection tree. Each run call fires
 * one of the shell's execute actions, waits until executing turns false, and turns every result
 * tab into a "statement => output" string that the assertions compare. The script is then saved to
 * a file and loaded back into the emptied editor.
 */
package t3.dataman.intellishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.dataman.ui.AppContext;
import t3.dataman.ui.ToolsWindow;
import t3.utils.connman.Connection3;
import t3.utils.executables.EnvironmentUtils;
import t3.utils.settings.AppSettings;

/**
 * IntelliShell opened from the connection tree on a database of the MongoDB stand-in, with mongosh from
 * the PATH as its shell: the whole script, the statement at the caret and a selection run, and the
 * script is saved to a file and opened again. Skipped when no mongosh is on the PATH.
 */
class IntelliShellTest {

    /**
     * Static so that start() can use it before any test instance exists; JUnit then shares one
     * directory across the class.
     */
    @TempDir
    static Path home;

    static ToolsWindow tools;
    static Connection3 connection;
    static Display display;
    static AppContext window;

    @BeforeAll
    static void start() throws Exception {
        // The window opens before the mongosh check, so stop() has tools to close even when the
        // assumption skips the class.
        openWindow();
        // MongoDB creates a database on its first write, so this insert makes shop exist on the
        // server.
        connection.getDatabase("shop").getCollection("notes").insertOne(new Document("note", 1));
        Path mongosh = onPath("mongosh");
        // A failed assumption in @BeforeAll marks every test of the class as skipped rather than
        // failed.
        assumeTrue(mongosh != null, "no mongosh on the PATH");
        AppSettings.getInstance().setBinding(EnvironmentUtils.customPathBinding("mongo", mongosh.toString()), false);
    }

    @AfterAll
    static void stop() {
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
     * Scans the PATH entries in order and returns the first executable file with that name; empty
     * entries are skipped because Paths.get would resolve them against the working directory.
     */
    private static Path onPath(String name) {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            Path candidate = Paths.get(dir, name);
            if (!dir.isEmpty() && Files.isExecutable(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Every wait of the class uses the same limit of 60, passed with the display the window
        // runs on.
        ToolsWindow.waitFor(display, 60, condition);
    }


    /** The result tab folder of the shell: the one that shows the "connected" status tab. */
    private static CTabFolder resultTabs(IntelliShellComposite shell) {
        // A one-element array lets the lambda record the folder it finds, since a lambda cannot
        // assign a local variable.
        CTabFolder[] found = new CTabFolder[1];
        waitFor(() -> {
            for (Control control : ToolsWindow.children(shell)) {
                if (control instanceof CTabFolder) {
                    for (CTabItem item : ((CTabFolder) control).getItems()) {
                        // Polled until the status tab appears after the shell connects; its
                        // tooltip is what tells this folder apart from other tab folders.
                        if ("<connected>".equals(item.getToolTipText())) {
                            found[0] = (CTabFolder) control;
                            return true;
                        }
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs an action of the shell and returns "statement => output" for each result tab. */
    private static List<String> run(IntelliShellComposite shell, CTabFolder tabs, Runnable action) {
        action.run();
        // The action must already have set executing when it returns, or this wait could end
        // before the run starts.
        waitFor(() -> !shell.executing);
        List<String> shown = new ArrayList<>();
        for (CTabItem item : tabs.getItems()) {
            String output = "";
            // Only the first StyledText under each tab counts as its output, trimmed; a tab with
            // none yields an empty output.
            for (Control control : ToolsWindow.children((Composite) item.getControl())) {
                if (control instanceof StyledText) {
                    output = ((StyledText) control).getText().trim();
                    break;
                }
            }
            // The tooltip holds the statement that the tab ran, giving for example "print('done')
            // => done".
            shown.add(item.getToolTipText() + " => " + output);
        }
        return shown;
    }

    @Test
    void theScriptTheStatementAtTheCaretAndASelectionRunAndTheScriptIsSavedAndOpened() throws Exception {
        IntelliShellComposite shell = (IntelliShellComposite) tools.fromTree("Open IntelliShell", "shop");
        CTabFolder tabs = resultTabs(shell);
        StyledText text = shell.getEditorTextWidget();
        String script = "db.people.insertOne({_id: 1, name: 'ann'})\nprint(db.people.countDocuments({}))\nprint('done')";
        text.setText(script);

        List<String> all = run(shell, tabs, shell::executeScript);
        assertEquals(3, all.size(), all.toString());
        // The insert's output is checked only for the acknowledged flag, not matched in full.
        assertTrue(all.get(0).contains("acknowledged"), all.toString());
        assertEquals("print(db.people.countDocuments({})) => 1", all.get(1));
        assertEquals("print('done') => done", all.get(2));

        // The caret sits three characters into the second statement, inside print(, so only that
        // statement runs.
        text.setSelection(script.indexOf("print(db") + 3);
        assertEquals(List.of("print(db.people.countDocuments({})) => 1"), run(shell, tabs, shell::executeAtCursor));

        // The selection runs from print('done') to the end of the script, so only the last line
        // runs.
        text.setSelection(script.indexOf("print('done')"), script.length());
        assertEquals(List.of("print('done') => done"), run(shell, tabs, shell::executeSelection));

        Path file = home.resolve("people.js");
        // With the path set first, the save writes to that file and the editor tab takes the file
        // name.
        shell.setScriptPath(file.toString());
        SaveListener.save(shell, false);
        assertEquals(script, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        assertEquals("people.js", window.getFolderComposite().getTabFolder().getSelection().getText());

        text.setText("");
        // loadScript gets the path and the content separately and returns true when it takes the
        // content into the editor.
        assertTrue(shell.loadScript(file.toString(), new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
        assertEquals(script, text.getText());
        shell.dispose();
    }
}
