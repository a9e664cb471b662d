/*
 * Drives the task list dialog and the TaskScheduler inside a real SWT window, against a
 * MongoStubServer holding two small collections, shop.items and shop.copy, that differ in one
 * document. Dialogs are modal, so each test queues its dialog actions with onShell before the call
 * that opens the dialog. The queued code finds the shell by its title and works it through its own
 * buttons and methods. Tasks, settings and state live under a temporary user.home shared by all
 * tests, so each test uses its own task names.
 */
package app.tasks.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.task.DataCompareTask;
import app.task.RecurringSchedule;
import app.task.SingularSchedule;
import app.task.Task;
import app.task.TaskManager;
import app.task.TaskScheduler;
import app.utils.AppInfo;
import app.utils.AppPaths;
import stubs.MongoStubServer;
import t3.compare.core.CompareMode;
import t3.compare.core.ComparisonConfig;
import t3.compare.core.FieldList;
import t3.compare.core.Namespace;
import t3.compare.result.ComparisonResult;
import t3.datacompare.ui.ComparisonResultsPanel;
import t3.datacompare.ui.NameColumnSelectionListener;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.ToolsWindow;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.export.units2.ComparisonUnit;
import t3.utils.gui.FontRegistry;
import t3.utils.settings.AppSettings;
import t3.utils.state.StateManager;
import t3.utils.table.TableSelection;

/**
 * The task list, opened from the main window's menu, on a saved data compare task of the MongoDB
 * stand-in (run, clone, rename, schedule, unschedule, delete, edit), and the scheduler running a
 * due task by itself.
 */
class TaskJobsTest {

    @TempDir
    static Path home;

    static MongoStubServer server;
    static Connection2 saved;
    static Connection3 connection;
    static Display display;
    static AppContext window;

    @BeforeAll
    static void start() throws Exception {
        // Everything the app writes goes under the temporary folder, which is set before the app
        // initializes and loads its settings.
        System.setProperty("user.home", home.toString());
        AppInfo.initialize();
        AppSettings.load();
        AppInfo.startEvaluation();
        // start is given 0, and the port it actually uses is read back with getPort for the saved
        // connection.
        server = MongoStubServer.start(0);
        saved = new Connection2();
        saved.setName("Local");
        saved.addNode(new ConnectionHandle("127.0.0.1", server.getPort()));
        ConnectionManager2.getInstance().save(saved);
        connection = saved.getConnection();
        connection.getDatabase("shop").getCollection("items").insertMany(Arrays.asList(new Document("_id", 1).append("n", 1),
                new Document("_id", 2).append("n", 2)));
        // Document 2 has n 2 in items but 20 in copy, so comparing the two collections finds
        // exactly one differing document.
        connection.getDatabase("shop").getCollection("copy").insertMany(Arrays.asList(new Document("_id", 1).append("n", 1),
                new Document("_id", 2).append("n", 20)));
        display = Display.getDefault();
        FontRegistry.initFonts();
        StateManager.init(AppPaths.getDataPath("state"));
        Shell shell = new Shell(display);
        // The main shell, as the launcher keeps it, which the tab folder of the window follows.
        ToolsWindow.setMainShell(shell);
        window = AppContext.create(shell);
        window.open();
        TaskManager.getInstance().loadTasks();
    }

    @AfterAll
    static void stop() {
        // The scheduler is stopped first, so no run starts against a closed connection or a
        // disposed window.
        TaskScheduler.instance.stop();
        window.getShell().dispose();
        connection.close();
        server.stop();
    }

    static DataCompareTask saveTask(String name) {
        ComparisonResult comparison = new ComparisonResult();
        comparison.setSourceConnectionId(saved.getId());
        comparison.setTargetConnectionId(saved.getId());
        // Source and target use the one saved connection and differ only in the collection.
        comparison.setDiffPairs(Arrays.asList(new ComparisonConfig(new Namespace("shop", "items", "", ""), new Namespace("shop", "copy", "", ""),
                false, new FieldList(), CompareMode.ALL_FIELDS, new FieldList(), new FieldList())));
        DataCompareTask task = new DataCompareTask(name, new ComparisonUnit(comparison));
        TaskManager.getInstance().saveTask(task, () -> {}, e -> fail(e));
        return task;
    }

    static void waitFor(BooleanSupplier condition) {
        ToolsWindow.waitFor(display, 40, condition);
    }


    static void select(Control control) {
        // This only fires the listeners and leaves the widget's own state unchanged, so callers
        // set the selection first.
        control.notifyListeners(SWT.Selection, new Event());
    }

    static Button button(Composite parent, String text) {
        // Searches all descendants of parent for the first button with exactly this text; if there
        // is none, the test fails with the text.
        return (Button) ToolsWindow.children(parent).stream().filter(c -> c instanceof Button && text.equals(((Button) c).getText())).findFirst()
                .orElseThrow(() -> new AssertionError(text));
    }

    /** Acts on the dialog titled title once it shows. */
    static void onShell(String title, Consumer<Shell> action) {
        // Polls every 100 ms on the UI thread. The action runs once, for the first visible shell
        // with the title, and polling goes on until such a shell appears.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (title.equals(shell.getText()) && shell.isVisible()) {
                        action.accept(shell);
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
    }

    static CTabItem tab(String titleStart) {
        // The match is on the prefix: a run's result tab is found with "Items (", while the edit
        // tab is titled exactly Items.
        for (CTabItem item : window.getFolderComposite().getTabFolder().getItems()) {
            if (item.getText().startsWith(titleStart)) {
                return item;
            }
        }
        return null;
    }

    static boolean compared(CTabItem item) {
        // True once the result panel has a selected diff result, which the tests take as the
        // comparison having finished.
        return item != null && ((ComparisonResultsPanel) item.getControl()).getSelectedDiffResult() != null;
    }

    static TaskRow row(TaskListDialog dialog, String name) {
        for (int i = 0; i < dialog.taskTable.getRowCount(); i++) {
            TaskRow row = (TaskRow) dialog.taskTable.getRowItem(i).get();
            if (row.getTask().getName().equals(name)) {
                // Selecting the row is a side effect that the dialog's actions rely on, since they
                // act on the selected tasks.
                dialog.taskTable.setSelection(TableSelection.of(new Object[] {row}));
                return row;
            }
        }
        throw new AssertionError(name);
    }

    static Task stored(String name) {
        return TaskManager.getInstance().getTasks().stream().filter(t -> t.getName().equals(name)).findFirst().orElse(null);
    }

    @Test
    void theTaskListRunsClonesRenamesSchedulesDeletesEditsAndMakesTasks() {
        saveTask("Items");
        List<String> steps = new ArrayList<>();
        // Queued before the menu item opens the modal Tasks dialog. Everything inside runs while
        // the dialog is open, and the steps list records which stages were reached.
        onShell("Tasks", shell -> {
            TaskListDialog dialog = (TaskListDialog) shell.getData();
            row(dialog, "Items");
            dialog.executeTasks();
            steps.add("run");

            row(dialog, "Items");
            dialog.cloneTasks();
            TaskRow copy = row(dialog, "Copy of Items");
            // Renames through the table's cell editing support, as an in-place edit of the name
            // cell would.
            new TaskNameEditingSupport(dialog, dialog.taskTable).setValue(copy, "Items weekly");
            steps.add("cloned and renamed");

            // Queued before scheduleTasks opens the schedule editor. Mode index 1 with Every day
            // and the default time 00:00 gives the summary "day at 00:00".
            onShell("Task schedule editor", editor -> {
                Combo mode = (Combo) ToolsWindow.children(editor).stream().filter(c -> c instanceof Combo).findFirst().get();
                mode.select(1);
                select(mode);
                Button everyDay = button(editor, "Every day");
                everyDay.setSelection(true);
                select(everyDay);
                select(button(editor, "Save"));
            });
            row(dialog, "Items weekly");
            dialog.scheduleTasks();
            assertEquals("day at 00:00", stored("Items weekly").getSchedule().getSummary());
            row(dialog, "Items weekly");
            dialog.unscheduleTasks();
            assertNull(stored("Items weekly").getSchedule());
            steps.add("scheduled and unscheduled");

            // The OK of the delete confirmation is queued before deleteTasks asks for it.
            onShell("Delete Tasks", confirm -> select(button(confirm, "OK")));
            row(dialog, "Items weekly");
            dialog.deleteTasks();
            steps.add("deleted");

            row(dialog, "Items");
            // Editing Items opens its tab in the main window, which is checked after the dialog
            // returns.
            dialog.editTasks();
        });
        MenuItem tasksItem = Arrays.stream(window.getShell().getMenuBar().getItems()).flatMap(h -> Arrays.stream(h.getMenu().getItems()))
                .filter(i -> i.getText().equals("&Tasks...")).findFirst().get();
        // The assertions below read what the queued action did while the dialog was open.
        tasksItem.notifyListeners(SWT.Selection, new Event());

        assertEquals(Arrays.asList("run", "cloned and renamed", "scheduled and unscheduled", "deleted"), steps);
        List<String> names = TaskManager.getInstance().loadTasks().stream().map(Task::getName).collect(Collectors.toList());
        assertTrue(names.contains("Items"));
        // The copy was renamed to Items weekly and then deleted, so neither name is left.
        assertFalse(names.contains("Copy of Items") || names.contains("Items weekly"));
        assertTrue(Arrays.stream(window.getFolderComposite().getTabFolder().getItems())
                .anyMatch(item -> item.getText().equals("Items") && item.getControl() instanceof NameColumnSelectionListener));
        // The run finishes later, so wait until its result tab shows a comparison, then expect the
        // one differing document.
        waitFor(() -> compared(tab("Items (")));
        assertEquals(1, ((ComparisonResultsPanel) tab("Items (").getControl()).getSelectedDiffResult().getDiffering().size());

        onShell("Tasks", shell -> {
            onShell("New Task", chooser -> {
                // A double ampersand is how SWT shows a literal & in button and tab text.
                Button compare = button(chooser, "Data Compare && Sync");
                compare.setSelection(true);
                select(compare);
                select(button(chooser, IDialogConstants.OK_LABEL));
            });
            ((TaskListDialog) shell.getData()).newTask();
        });
        tasksItem.notifyListeners(SWT.Selection, new Event());
        // The new task opens as the selected tab of the window's folder.
        CTabItem created = window.getFolderComposite().getTabFolder().getSelection();
        assertTrue(created.getText().equals("Data Compare && Sync") && created.getControl() instanceof NameColumnSelectionListener);
    }

    @Test
    void theHourOfAScheduleIsRefusedPastTwentyThree() {
        List<String> hours = new ArrayList<>();
        onShell("Task schedule editor", editor -> {
            // The hour combo is the visible one with 24 items, 00 to 23.
            Combo hour = (Combo) ToolsWindow.children(editor).stream()
                    .filter(c -> c instanceof Combo && ((Combo) c).getItemCount() == 24 && c.isVisible()).findFirst().get();
            // 99 is refused and the combo then shows 00, while 21 is kept.
            hour.setText("99");
            hours.add(hour.getText());
            hour.setText("21");
            hours.add(hour.getText());
            editor.close();
        });
        // open blocks until the queued action closes the editor.
        new ScheduleEditorDialog(window.getShell(), null).open();
        assertEquals(Arrays.asList("00", "21"), hours);
    }

    @Test
    void aDueTaskIsRunByTheSchedulerByItself() {
        DataCompareTask task = saveTask("Every minute");
        task.setSchedule(new RecurringSchedule("*", "", "*", "*"));
        TaskManager.getInstance().saveTask(task, () -> {}, e -> fail(e));
        saveTask("Not scheduled");
        // Late in a minute, the Once schedule set to the current minute could be past by the time
        // the scheduler checks, so the test first waits into the next minute.
        if (LocalDateTime.now().getSecond() > 50) {
            waitFor(() -> LocalDateTime.now().getSecond() < 10);
        }
        LocalDateTime now = LocalDateTime.now();
        DataCompareTask once = saveTask("Once");
        once.setSchedule(new SingularSchedule(now.getYear(), now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute()));
        TaskManager.getInstance().saveTask(once, () -> {}, e -> fail(e));
        // Nothing runs before the scheduler is started.
        assertFalse(compared(tab("Every minute (")));

        TaskScheduler.instance.start();
        // Every minute matches any minute and Once matches this minute, so both must run; Not
        // scheduled has no schedule and never gets a tab.
        waitFor(() -> compared(tab("Every minute (")) && compared(tab("Once (")));
        TaskScheduler.instance.stop();
        assertNull(tab("Not scheduled"));
    }
}
