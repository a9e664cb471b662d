package t3.utils.tasks;

import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.dataman.ui.AppContext;
import org.eclipse.swt.widgets.Text;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.FolderComposite;

/**
 * A job running in the background, shown to the user: a task without a parent gets a tab with its
 * output in the main window, its child tasks write their lines there.
 */
public class Task {
    private final Task parent;
    private final Function<String, Void> onSuccess;
    private final Consumer<Throwable> onError;
    private final String title;
    private final String description;
    private final int flags;
    private final String[] details;
    private Text tab;
    private String lastStatus;
    private int failures;

    Task(Task parent, Function<String, Void> onSuccess, Consumer<Throwable> onError, String title, String description, int flags, String... details) {
        this.parent = parent;
        this.onSuccess = onSuccess;
        this.onError = onError;
        this.title = title;
        this.description = description;
        this.flags = flags;
        this.details = details;
    }

    public Task getParent() {
        return parent;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Opens the output tab of a task without a parent, with its title and details; runs on the UI
     * thread.
     */
    void show() {
        if (parent != null || AppContext.getInstance() == null) {
            return;
        }
        Display display = Display.getDefault();
        display.syncExec(() -> {
            FolderComposite folders = AppContext.getInstance().getFolderComposite();
            ClosableTabItem item = folders.createTabItem(folders.getTabFolder(), SWT.NONE, true);
            tab = new Text(folders.getTabFolder(), SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
            item.setText(title);
            item.setControl(tab);
            folders.selectTab(item);
        });
        for (String detail : details) {
            output(detail);
        }
    }

    private Task root() {
        return parent == null ? this : parent.root();
    }

    /**
     * Writes a line to the output of the task (the output tab of its root task).
     */
    public void output(String line) {
        Logger.info(line);
        Text target = root().tab;
        if (target != null) {
            Display.getDefault().asyncExec(() -> {
                if (!target.isDisposed()) {
                    target.append(line + "\n");
                }
            });
        }
    }

    /**
     * Shows how far the task is; a status is written once however often it is told.
     */
    public void status(String text) {
        Task root = root();
        if (!text.equals(root.lastStatus)) {
            root.lastStatus = text;
            output(text);
        }
    }

    void failed(Throwable error) {
        root().failures++;
        output((description != null ? description : title) + " failed: " + error.getMessage());
        if (onError != null) {
            onError.accept(error);
        }
    }

    void succeeded(String message) {
        if (message != null) {
            output(message);
        }
        if (onSuccess != null) {
            onSuccess.apply(null);
        }
    }

    /**
     * Ends a task without a parent once all its child tasks have ended.
     */
    void complete() {
        int failed = failures;
        status(failed == 0 ? "Done" : failed + " failed");
        if (failed == 0) {
            succeeded(null);
        } else if (onError != null) {
            onError.accept(new IllegalStateException(failed + " of the units failed"));
        }
    }
}
