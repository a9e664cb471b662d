/*
 * Checks a task's input, then saves or runs it, and reports any problems in dialogs on the parent
 * shell. Each public action first calls validate with SAVE or EXECUTE. That gathers messages from
 * the matching supplier and stops the action if there are any. Saving takes one of two paths. With
 * no task name, it creates a new task through the task manager and then remembers the saved name.
 * Otherwise it rebuilds the named task from the factory, copies the schedule of the stored task
 * with that name, and saves it. The onSaved consumer is given the task after each successful save.
 */
package app.tasks.ui;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import app.task.Task;
import app.task.TaskManager;
import t3.dataman.ui.AppContext;
import t3.utils.gui.fieldchooser.DialogUtils;

public class TaskSaveHandler {

    /**
     * Null or empty means the task has not been saved yet, so save creates it; saveTask then
     * replaces this with the saved task's name.
     */
    private String taskName;
    private Supplier saveErrorsSupplier;
    private Supplier executeErrorsSupplier;
    private Shell parentShell;
    private Function taskFactory;
    private Consumer onSaved;
    private Runnable executeAction;


    /**
     * Uses the same error supplier for both saving and running.
     */
    public TaskSaveHandler(String taskName, Supplier errors, Shell parentShell, Function taskFactory, Consumer onSaved, Runnable executeAction) {
        this(taskName, errors, errors, parentShell, taskFactory, onSaved, executeAction);
    }

    public TaskSaveHandler(String taskName, Supplier saveErrorsSupplier, Supplier executeErrorsSupplier, Shell parentShell, Function taskFactory, Consumer onSaved, Runnable executeAction) {
        this.taskName = taskName;
        this.saveErrorsSupplier = saveErrorsSupplier;
        this.executeErrorsSupplier = executeErrorsSupplier;
        this.parentShell = parentShell;
        this.taskFactory = taskFactory;
        this.onSaved = onSaved;
        this.executeAction = executeAction;
    }

    /**
     * Returns true when the chosen supplier gives no messages. Otherwise it shows them one per
     * line under a title such as "Failed to save" and returns false. Every action other than SAVE
     * uses the execute supplier. The result is cast to a Collection and added with addAll, so a
     * null result would throw.
     */
    public boolean validate(TaskAction action) {
        List errors = new ArrayList();
        if (action.equals(TaskAction.SAVE)) {
            errors.addAll((Collection)this.saveErrorsSupplier.get());
        } else {
            errors.addAll((Collection)this.executeErrorsSupplier.get());
        }

        if (!errors.isEmpty()) {
            DialogUtils.showError(this.parentShell, "Failed to " + action.string, "You must correct the following issues before proceeding:\n\n" + String.join("\n", errors));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs the execute action only if EXECUTE validation passes; nothing is saved first.
     */
    public void run() {
        if (!this.validate(TaskAction.EXECUTE)) {
            return;
        }
        this.executeAction.run();
    }

    public void save() {
        if (!this.validate(TaskAction.SAVE)) {
            return;
        }

        // prepareForSave runs before either save path is taken.
        AppContext.getInstance().prepareForSave(this.parentShell);
        // An unnamed task goes through saveTask(true), which creates it and may then open the task
        // list.
        if (Strings.isNullOrEmpty(this.taskName)) {
            this.saveAndOpen();
        } else {
            // The factory builds a fresh task from the name. The schedule comes from the first
            // stored task with a matching name, so an edited task keeps its existing schedule; if
            // none matches, the factory's schedule stays.
            final Task task = (Task) this.taskFactory.apply(taskName);
            TaskManager.getInstance().getTasks().
                    stream().
                    filter(t-> t.getName().equals(taskName)).
                    findFirst().
                    ifPresent(t -> task.setSchedule(t.getSchedule()));

            // On success the rebuilt task is handed to onSaved; on failure an exception dialog is
            // shown.
            Runnable onSaved = () -> {
                this.onSaved.accept(task);
            };
            Consumer<Exception> onError = (err) -> {
                DialogUtils.showException(this.parentShell, "Failed to Save Task", "The task was not saved.", err);
            };
            TaskManager.getInstance().saveTask(task, onSaved, onError);
        }
    }

    /**
     * The task manager gets the factory itself rather than a built task. On success the handler
     * records the saved name, so a later save call takes the update path, and then notifies
     * onSaved.
     */
    public void saveTask(final boolean openAfterSave) {
        if (!this.validate(TaskAction.SAVE)) {
            return;
        }
        AppContext.getInstance().prepareForSave(this.parentShell);
        Consumer<Task> onSaved = (task) -> {
            this.taskName = task.getName();
            this.onSaved.accept(task);
            if (openAfterSave) {
                TaskSavedDialog dialog = new TaskSavedDialog(this.parentShell);
                int choice = dialog.open();
                // A result of 0 from the saved-task dialog opens the task list with the new task
                // set as pending.
                if (choice == 0) {
                    TaskListDialog taskListDialog = new TaskListDialog(this.parentShell);
                    taskListDialog.setPendingTask(task);
                    taskListDialog.open();
                }
            }
        };
        Consumer<Exception> onError = (error) -> {
            DialogUtils.showException(this.parentShell, "Failed to Save Task", "The task was not saved.", error);
        };
        TaskManager.getInstance().createTask(this.taskFactory, onSaved, onError);
    }

    /**
     * Same as saveTask(true).
     */
    public void saveAndOpen() {
        this.saveTask(true);
    }

    public String getTaskName() {
        return this.taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}
