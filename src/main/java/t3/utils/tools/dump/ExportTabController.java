package t3.utils.tools.dump;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.docsview.MessageType;
import t3.mongo.shell.ShellArgsBuilder;
import t3.mongo.shell.ShellException;
import t3.mongo.shell.ShellProcess;
import t3.utils.console.OutputTab;

/**
 * Runs a MongoDB tool (mongodump, mongorestore) and shows its output: each line of the tool is
 * parsed by the subclass, which sends it to the output tab of its database and collection
 * (keyed by {@link #tabKey(String, String)}), or to the default tab.
 */
public abstract class ExportTabController {

    protected final ShellArgsBuilder argsBuilder;
    protected final OutputTab defaultTab;
    protected final Map<String, OutputTab> tabs;

    /** Collections done and collections to do. */
    final AtomicInteger completedCount = new AtomicInteger();
    final AtomicInteger totalCount = new AtomicInteger();

    private volatile String error;
    private Runnable onFinished;

    public ExportTabController(ShellArgsBuilder argsBuilder, OutputTab defaultTab, Map<String, OutputTab> tabs) {
        this.argsBuilder = argsBuilder;
        this.defaultTab = defaultTab;
        this.tabs = tabs;
    }

    /**
     * The key of the output tab of a collection: "database.collection".
     */
    public static String tabKey(String database, String collection) {
        return database + "." + collection;
    }

    /**
     * Handles one line of the tool's output.
     */
    protected abstract void parseLine(String line);

    /**
     * Called once the tool has ended, whatever its result.
     */
    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    /**
     * Runs the tool to its end on the calling thread.
     *
     * @return true when it ended without an error
     */
    public boolean run() throws ShellException, InterruptedException {
        try {
            ShellProcess process = argsBuilder.build();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    parseLine(line);
                }
            } catch (IOException e) {
                Logger.warn(e, "Reading the tool output failed");
            }
            int exitCode = process.waitFor();
            if (exitCode != 0 && error == null) {
                showError("Error", "The tool ended with exit code " + exitCode);
            }
            String status = error == null ? "Done" : "Failed";
            updateAllTabs(tab -> tab.setStatus(status));
            return error == null;
        } finally {
            if (onFinished != null) {
                onFinished.run();
            }
        }
    }

    /**
     * The error the tool reported, or null.
     */
    public String getError() {
        return error;
    }

    void updateTab(String key, Consumer<OutputTab> action) {
        OutputTab tab = tabs.get(key);
        if (tab == null) {
            tab = defaultTab;
        }
        if (tab != null) {
            action.accept(tab);
        }
    }

    void updateAllTabs(Consumer<OutputTab> action) {
        Set<OutputTab> all = new LinkedHashSet<>(tabs.values());
        if (defaultTab != null) {
            all.add(defaultTab);
        }
        all.forEach(action);
    }

    void showError(String title, String message) {
        error = message;
        Logger.error("{}: {}", title, message);
        appendOutput(title + ": " + message, MessageType.NORMAL);
    }

    void appendOutput(String line, MessageType type) {
        if (defaultTab != null) {
            defaultTab.appendOutput(line, type);
        }
    }
}
