/*
 * Lists the saved tasks in a resizable dialog with a toolbar and an owner-drawn table, and runs
 * user actions on the selected rows. Toolbar items, table keys, the context menu and
 * schedule-column clicks reach the package-private action methods here through small listener
 * classes that hold this dialog. Clone, delete, schedule and unschedule finish with reloadTasks(),
 * which reloads from TaskManager, re-sorts, rebuilds taskValueCache and refreshes rows and button
 * states, while the edit and new-task actions may close the dialog instead. The tasks list, sort
 * modes, columns and table are package-visible state shared with TaskSortListener and the other
 * listeners. createDialogArea must run before any action, since the actions read the toolbar items
 * and table it creates.
 */
package app.tasks.ui;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.task.Schedule;
import app.task.Task;
import app.task.TaskManager;
import app.utils.Feature;
import app.utils.AppInfo;
import app.utils.Platform;
import t3.utils.docsview.tableview.SortMode;
import t3.dataman.ui.AppContext;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.table.OwnerDrawComposite;
import t3.utils.table.TableColumn;
import t3.utils.table.TableColumnBase;
import t3.utils.table.TableSelection;
import t3.utils.table.TableViewer2;
import t3.utils.usage.UsageTracker;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class TaskListDialog extends Dialog
{
    /**
     * The small icons are package-visible so that the context menu built in TaskTableListener can
     * reuse them, while the large icons serve only this class's toolbar.
     */
    static Image smallExecuteIcon = ImageLoader.getImage("/t3/utils/fc/16x16/execute_task.png");
    static Image smallAddIcon = ImageLoader.getImage("/t3/utils/fc/16x16/add_task.png");
    static Image smallEditIcon = ImageLoader.getImage("/t3/utils/fc/16x16/edit_task.png");
    static Image smallDeleteIcon = ImageLoader.getImage("/t3/utils/fc/16x16/delete_task.png");
    static Image smallCloneIcon = ImageLoader.getImage("/t3/utils/fc/16x16/clone_task.png");
    static Image smallScheduleIcon = ImageLoader.getImage("/t3/utils/fc/16x16/schedule_task.png");
    static Image smallUnscheduleIcon = ImageLoader.getImage("/t3/utils/fc/16x16/unschedule_task.png");
    static Image smallTickIcon = ImageLoader.getImage("/t3/utils/fc/16x16/tick.png");
    static Image smallLinkBreakIcon = ImageLoader.getImage("/t3/utils/fc/16x16/link_break.png");
    static Image smallLockedIcon = ImageLoader.getImage("/t3/utils/fc/16x16/locked.png");
    static Image smallBulletIcon = ImageLoader.getImage("/t3/utils/fc/16x16/bullet_red_3t.png");

    private static Image largeExecuteIcon = ImageLoader.getImage("/t3/utils/fc/24x24/execute_task.png");
    private static Image largeAddIcon = ImageLoader.getImage("/t3/utils/fc/24x24/add_task.png");
    private static Image largeEditIcon = ImageLoader.getImage("/t3/utils/fc/24x24/edit_task.png");
    private static Image largeDeleteIcon = ImageLoader.getImage("/t3/utils/fc/24x24/delete_task.png");
    private static Image largeCloneIcon = ImageLoader.getImage("/t3/utils/fc/24x24/clone_task.png");
    private static Image largeScheduleIcon = ImageLoader.getImage("/t3/utils/fc/24x24/schedule_task.png");
    private static Image largeUnscheduleIcon = ImageLoader.getImage("/t3/utils/fc/24x24/unschedule_task.png");

    private Composite dialogArea;
    private ToolItem newTaskItem;
    private ToolItem executeItem;
    private ToolItem editItem;
    private ToolItem cloneItem;
    private ToolItem deleteItem;
    private ToolItem scheduleItem;
    private ToolItem unscheduleItem;
    /**
     * Holds the OwnerDrawComposite made in createTable and stays null until createDialogArea has
     * run, which selectTask checks before using it.
     */
    TableViewer2 taskTable;
    private TableColumn statusColumn;
    TableColumn nameColumn;
    TableColumn typeColumn;
    TableColumn scheduleColumn;
    /**
     * Both modes start Natural, which matches the order reloadTasks produces, and TaskSortListener
     * resets nameSortOrder each time it cycles typeSortOrder.
     */
    SortMode nameSortOrder = SortMode.Natural;
    SortMode typeSortOrder = SortMode.Natural;
    /**
     * Current tasks in display order: replaced on each reloadTasks, sorted in place by
     * TaskSortListener, and turned into rows by index in refreshTable.
     */
    List<Task> tasks;
    /**
     * Default order is ascending by the lowercased description of each task's getType2(), so the
     * descriptions "beta" and "Alpha" come out as Alpha, then beta, regardless of case.
     */
    Comparator<Task> taskNameComparator = Comparator.comparing(t -> t.getType2().getDescription().toLowerCase());

    // Task to select once the table has been created.
    private Task pendingTask = null;
    /**
     * Maps each loaded task's hashCode to its connectionsExist() result. It is cleared and
     * refilled on every reloadTasks, so entries reflect only the last reload.
     */
    Map taskValueCache = new HashMap();

    public TaskListDialog(Shell parentShell){ super(parentShell); }

    /**
     * Takes effect only if called before createDialogArea runs, and the task is then selected once
     * the table has been filled.
     */
    public void setPendingTask(final Task task){ pendingTask = task; }

    protected void createButtonsForButtonBar(Composite parent)
    {
        // Only a Close button is added, and it uses the cancel id, so closing through it reports
        // CANCEL to whoever called open.
        createButton(parent, IDialogConstants.CANCEL_ID, "Close", false);
    }

    /**
     * Called just before dialog is opened. Sets some basic sizing parameters.
     */
    public void create()
    {
        // The shell exists only after super.create(), so the title, sizes and position are set
        // after it.
        super.create();
        getShell().setText("Tasks");
        // Linux gets a wider minimum width (700 instead of 550), and the minimum height is 400 on
        // every platform.
        getShell().setMinimumSize(Platform.isLinux() ? 700 : 550, 400);
        getShell().setSize(700, 450);

        // Position dialog relative to parent
        Rectangle psize = getParentShell().getBounds();
        Rectangle dsize = getShell().getBounds();
        // Centers the dialog on its parent. With the parent at x=100 and 1200 wide and the dialog
        // 700 wide, x = (1200 - 700) / 2 + 100 = 350, and y is computed the same way.
        int x = (psize.width - dsize.width) / 2 + psize.x;
        int y = (psize.height - dsize.height) / 2 + psize.y;
        // Re-applies the shell's current size with the new origin, so the size set above is kept.
        getShell().setBounds(x, y, getShell().getSize().x, getShell().getSize().y);
    }

    protected Control createDialogArea(Composite parent)
    {
        // Reuses the composite that JFace creates and lays it out as a two-column grid that grows
        // both ways.
        dialogArea = (Composite)super.createDialogArea(parent);
        GridDataBuilder gbuilder = GridDataBuilder.grid().margins(4, 4).grow(true, true);
        dialogArea.setLayoutData(gbuilder.create());
        dialogArea.setLayout(LayoutBuilder.layout().columns(2).create());

        // Create toolbar
        ToolBar toolbar = getShell().getToolBar();
        // Uses the shell's own toolbar when the platform provides one, and otherwise places a flat
        // toolbar in the dialog area spanning both grid columns.
        if (toolbar == null)
        {
            toolbar = new ToolBar(dialogArea, SWT.FLAT | SWT.RIGHT);
        }
        toolbar.setLayoutData(GridDataBuilder.grid().span(2, 1).margins(4, 4).grow(false, false).create());

        // Create execute action
        executeItem = new ToolItem(toolbar, SWT.PUSH);
        executeItem.setImage(largeExecuteIcon);
        executeItem.setText("Execute");
        // Every toolbar item forwards to an action method here through a small listener class that
        // holds this dialog.
        executeItem.addSelectionListener(new ExecuteListener(this));
        // The separators split the items into an execute group, an editing group and a scheduling
        // group.
        new ToolItem(toolbar, SWT.SEPARATOR);

        // Create new action
        newTaskItem = new ToolItem(toolbar, SWT.PUSH);
        newTaskItem.setImage(largeAddIcon);
        newTaskItem.setText("New Task");
        newTaskItem.addSelectionListener(new NewTaskListener(this));

        // Create edit action
        editItem = new ToolItem(toolbar, SWT.PUSH);
        editItem.setImage(largeEditIcon);
        editItem.setText("Edit");
        editItem.addSelectionListener(new EditTaskListener(this));

        // Create clone action
        cloneItem = new ToolItem(toolbar, SWT.PUSH);
        cloneItem.setImage(largeCloneIcon);
        cloneItem.setText("Clone");
        cloneItem.addSelectionListener(new CloneTaskListener(this));

        // Create delete action
        deleteItem = new ToolItem(toolbar, SWT.PUSH);
        deleteItem.setImage(largeDeleteIcon);
        deleteItem.setText("Delete");
        deleteItem.addSelectionListener(new DeleteTaskListener(this));
        new ToolItem(toolbar, SWT.SEPARATOR);

        // Create schedule action
        scheduleItem = new ToolItem(toolbar, SWT.PUSH);
        scheduleItem.setImage(largeScheduleIcon);
        scheduleItem.setText("Schedule");
        scheduleItem.addSelectionListener(new ScheduleTaskListener(this));

        // Create unschedule action
        unscheduleItem = new ToolItem(toolbar, SWT.PUSH);
        unscheduleItem.setImage(largeUnscheduleIcon);
        unscheduleItem.setText("Unschedule");
        unscheduleItem.addSelectionListener(new UnscheduleTaskListener(this));

        // Create the table of tasks
        createTable(dialogArea);

        // The table and tasks exist only at this point, so a task given to setPendingTask is
        // selected here, and the reference is dropped once it has been applied.
        if (pendingTask != null)
        {
            selectTask(pendingTask);
            pendingTask = null;
        }

        return dialogArea;
    }

    protected boolean isResizable(){ return true; }

    // The initial size of the dialog.
    protected Point getInitialSize(){ return new Point(700, 450); }

    // The initial position of the dialog.
    protected Point getInitialLocation(Point initialSize)
    {
        // Position dialog relative to parent
        Rectangle psize = getParentShell().getBounds();
        // Same centering formula as create(), based on the shell's bounds at the time of the call.
        Rectangle dsize = getShell().getBounds();
        int x = (psize.width - dsize.width) / 2 + psize.x;
        int y = (psize.height - dsize.height) / 2 + psize.y;
        return new Point(x, y);
    }

    private void selectTask(final Task task)
    {
        // Returns quietly when no tasks have loaded yet or the table is missing or disposed, so
        // callers need no checks of their own.
        if (tasks == null || taskTable == null || taskTable.isDisposed()){ return; }

        // Tasks that are not in the loaded list are ignored. A match is found by equals against
        // each row's task, and only the first matching row is selected.
        if (tasks.contains(task))
        {
            for (int i=0; i<taskTable.getRowCount(); i++)
            {
                TaskRow t = (TaskRow)taskTable.getRowItem(i).get();
                if (task.equals(t.getTask()))
                {
                    taskTable.setFocus();
                    // Makes this row the only selection and scrolls it into view at the name
                    // column.
                    taskTable.setSelection(TableSelection.of(new TaskRow[]{ t }).revealColumn(nameColumn));
                    // Updates the buttons explicitly after setting the selection from code, so the
                    // toolbar stays in step with the new selection.
                    updateButtonStates();
                    break;
                }
            }
        }
    }

    /**
     * Update button state depending on selection.
     */
    final void updateButtonStates()
    {
        // Execute, edit, clone, delete, schedule and unschedule need at least one selected task,
        // while New Task is always available.
        boolean itemSelected = !getSelectedTasks().isEmpty();

        newTaskItem.setEnabled(true);
        executeItem.setEnabled(itemSelected);
        editItem.setEnabled(itemSelected);
        cloneItem.setEnabled(itemSelected);
        deleteItem.setEnabled(itemSelected);
        scheduleItem.setEnabled(itemSelected);
        unscheduleItem.setEnabled(itemSelected);
    }

    /**
     * Return list of tasks selected by the user.
     */
    final List getSelectedTasks()
    {
        // Maps every selected row to its task. The result is empty when nothing is selected.
        return ((List<TaskRow>)(taskTable.getSelection().getRows())).stream().map(s -> s.getTask()).collect(Collectors.toList());
    }

    /**
     * Return true if task(s) can be edited in the current version.
     */
    private boolean allTasksEditable(){ return ((List<Task>)getSelectedTasks()).stream().allMatch(t -> t.isLicensedToRun()); }

    public void newTask()
    {
        // Opens a chooser for a task type. Cancel leaves this dialog open and unchanged.
        final NewTaskDialog ntd = new NewTaskDialog(getShell());

        if (ntd.open() == OK)
        {
            ToolType type = ntd.getSelectedType();

            // EXPORT closes this dialog before the export starts. Any other type closes it only
            // when runTool returns true, so the list stays open when it returns false.
            if (type.equals(ToolType.EXPORT))
            {
                close();
                AppContext.getInstance().export();
            }
            else if (AppContext.getInstance().runTool(type))
            {
                close();
            }
        }
    }

    final void executeTasks()
    {
        // This local list shadows the tasks field and holds only the selection.
        List<Task> tasks = getSelectedTasks();

        // Start execution
        if (tasks.stream().allMatch(t -> t.canRunNow()))
        {
            // Runs only when every selected task can run now, and an empty selection passes
            // allMatch and runs nothing. Each task gets the shell for its UI, then runs with the
            // current time, and is then logged as executed.
            tasks.forEach(t -> {
                t.prepareUi(getShell());
                t.run(LocalDateTime.now());
                UsageTracker.INSTANCE.logTaskExecuted(t.getType2(), false);
            });
        }
        // Otherwise report why the tasks cannot be executed
        else if (!tasks.stream().anyMatch(t -> !t.isLicensedForTrial()))
        {
            // Reached only when at least one task cannot run now and every selected task is
            // licensed for trial; otherwise nothing is reported. Each task with warnings gets its
            // own dialog, with the warnings joined by blank lines.
            for (Task t : (List<Task>)tasks)
            {
                List warnings = t.getWarnings();

                if (warnings != null && !warnings.isEmpty())
                {
                    DialogUtils.openWarning(getShell(), String.format("Task '%s' cannot be executed", t.getName()), String.join("\n\n", warnings) + "\n\nYou can still edit the task to fix the problem(s) above.");
                }
            }
        }
    }

    final void editTasks()
    {
        // Stops if any selected task is not licensed to run. The empty check below is still needed
        // because allMatch is true for an empty selection.
        if (!allTasksEditable())
        {
            return;
        }

        List selTasks = getSelectedTasks();

        if (selTasks.isEmpty())
        {
            return;
        }

        // Open the selected tasks
        selTasks.forEach(t -> ((Task)t).enqueue());
        // Each selected task is enqueued, and then the dialog closes instead of reloading.
        close();
    }

    final void cloneTasks()
    {
        // Failures are collected so that one task's exception does not stop the remaining tasks
        // from being cloned.
        List errors = new ArrayList<>();

        getSelectedTasks().forEach(t -> {
            try
            {
                TaskManager.getInstance().duplicateTask((Task)t);
            }
            catch (Exception e)
            {
                errors.add(e);
            }
        });

        // All failures are shown together in one error dialog, with one exception's toString per
        // line, and the list is reloaded either way.
        if (!errors.isEmpty())
        {
            DialogUtils.openError(getShell(), "Failed to clone Task(s)", String.join("\n", (Iterable)(((List)errors).stream().map(e -> e.toString()).collect(Collectors.toList()))));
        }

        // Reload tasks
        reloadTasks();
    }

    /**
     * User action to delete selected task(s).
     */
    final void deleteTasks()
    {
        List selTasks = getSelectedTasks();

        // An empty selection returns before the prompt, so no confirmation appears.
        if (selTasks.isEmpty())
        {
            return;
        }

        // The buttons are OK then Cancel, so a result of 0 means OK.
        int result = DialogUtils.askConfirmation(
            getShell(), "Delete Tasks",
            "This action will permanently delete the selected tasks.\n\nAre you sure you wish to continue?",
            MessageDialog.CONFIRM,
            "tasks_delete",
            new String[]{ IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
            0, 1
        );

        // User cancelled
        if (result != 0)
        {
            return;
        }

        // Delete tasks
        List errors = new ArrayList();
        // As in cloneTasks, each delete is attempted and the failures are gathered into a single
        // report.
        selTasks.forEach(t -> {
            try
            {
                TaskManager.getInstance().deleteTask((Task)t);
            }
            catch (Exception e)
            {
                errors.add(e);
            }
        });

        if (!errors.isEmpty())
        {
            DialogUtils.openError(getShell(), "Failed to delete task(s)", String.join("\n", (Iterable)(((List)errors).stream().map(e -> e.toString()).collect(Collectors.toList()))));
        }

        // Reload tasks
        reloadTasks();
    }

    /**
     * User action to schedule selected task(s).
     */
    final void scheduleTasks()
    {
        // Scheduling is gated first by a feature check and then by the same licence check as
        // editing, and if either fails the method returns without reloading.
        if (!AppInfo.checkFeature(getShell(), Feature.TASK_SCHEDULING))
        {
            return;
        }

        if (!allTasksEditable())
        {
            return;
        }

        List selTasks = getSelectedTasks();

        if (selTasks.isEmpty())
        {
            return;
        }

        // Collects distinct schedules by equals, so the editor starts from the shared schedule
        // only when all selected tasks have one. With tasks on schedules A, A and B there are two
        // distinct schedules, so the editor starts from null.
        List schedules = (List)selTasks.stream().map(t -> ((Task)t).getSchedule()).distinct().collect(Collectors.toList());
        Schedule schedule = pickSchedule(schedules.size() == 1 ? (Schedule)schedules.get(0) : null);

        // A null result means the editor was cancelled: no task changes, but the list is still
        // reloaded.
        if (schedule != null)
        {
            // Update and save tasks
            selTasks.stream().forEach(t -> {
                ((Task)t).setSchedule(schedule.copy());
                // Each task receives its own copy() of the chosen schedule and is saved. Save
                // errors are shown per task, and a successful save does nothing extra.
                TaskManager.getInstance().saveTask((Task)t, () -> {}, e -> DialogUtils.showError(getShell(), "Failed to save task", e));
            });
        }

        // Reload tasks
        reloadTasks();
    }

    final void unscheduleTasks()
    {
        // For multiple tasks, always ask for confirmation.
        if (getSelectedTasks().size() > 1)
        {
            // The prompt appears only when more than one task is selected, and a single task is
            // unscheduled at once.
            int result = DialogUtils.askConfirmation(
                getShell(), "Unschedule Tasks",
                "This action will reset scheduling information for multiple tasks at once.\n\nAre you sure you wish to continue?",
                MessageDialog.CONFIRM,
                "tasks_unschedule_multiple",
                new String[]{ IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
                0, 1
            );

            // 0 is the OK button, as in deleteTasks.
            if (result != 0)
            {
                return;
            }
        }

        // Update and save tasks
        getSelectedTasks().forEach(t -> {
            ((Task)t).setSchedule((Schedule)null);
            // Clears each task's schedule by setting it to null and then saves it. With nothing
            // selected the loop does nothing, but the list is still reloaded.
            TaskManager.getInstance().saveTask((Task)t, () -> {}, e -> DialogUtils.showError(getShell(), "Failed to save task", e));
        });

        // Reload tasks
        reloadTasks();
    }

    private void createTable(Composite parent)
    {
        OwnerDrawComposite c = OwnerDrawComposite.create(parent, SWT.NONE, true);
        c.setLayoutData(GridDataBuilder.grid().margins(4, 4).grow(true, true).create());
        // The owner-drawn composite serves as taskTable and is also passed to
        // ScheduleColumnClickListener for cell lookup.
        taskTable = c;
        // Starts empty so the table can be used before the columns exist, and reloadTasks at the
        // end supplies the real rows and columns.
        taskTable.setInput(new ArrayList(), new ArrayList());
        // Keys, the context menu and selection changes all go to TaskTableListener.
        taskTable.addTableListener(new TaskTableListener(this));

        // Grid lines are drawn except on Windows with native headers.
        if (!Platform.isWindows() || !ThemeSettings.current.isNativeHeader())
        {
            taskTable.setLinesVisible(true);
        }

        taskTable.setHeaderVisible(true);

        // Create task status column
        statusColumn = new TableColumn();
        // The status column has no header text, only a label provider.
        statusColumn.setWidth(25);
        statusColumn.setLabelProvider(new TaskStatusLabelProvider(this));

        // Create task name column
        nameColumn = new TableColumn();
        nameColumn.setText("Task Name");
        nameColumn.setWidth(250);
        nameColumn.setLabelProvider(new TaskTextLabelProvider(this));
        // Only the name column can be edited in place. It sorts through SortOrderToggle, while the
        // type column uses TaskSortListener, and the schedule column has no sort action and reacts
        // to clicks instead.
        nameColumn.setEditingSupport(new TaskNameEditingSupport(this, taskTable));
        nameColumn.setSortAction(new SortOrderToggle(this));

        // Create task type column
        typeColumn = new TableColumn();
        typeColumn.setText("Task Type");
        typeColumn.setWidth(200);
        typeColumn.setLabelProvider(new TaskDescriptionLabelProvider(this));
        typeColumn.setSortAction(new TaskSortListener(this));

        // Create schedule column
        scheduleColumn = new TableColumn();
        scheduleColumn.setText("Schedule");
        scheduleColumn.setWidth(200);
        scheduleColumn.setLabelProvider(new ScheduleLabelProvider(this));
        taskTable.addTableListener(new ScheduleColumnClickListener(this, c));
        // Must come after all the columns are created, because refreshTable passes them to
        // setInput.
        reloadTasks();
    }

    /**
     * Open schedule editor.
     */
    private Schedule pickSchedule(final Schedule current)
    {
        // The editor starts from current, which may be null, and the chosen schedule is returned
        // only on OK.
        ScheduleEditorDialog sed = new ScheduleEditorDialog(getShell(), current);
        return sed.open() == OK ? sed.getSchedule() : null;
    }

    private void reloadTasks()
    {
        // Cleared first so that no entry outlives the tasks it was built from.
        taskValueCache.clear();

        // Load tasks
        tasks = TaskManager.getInstance().loadTasks();
        // Reloaded tasks are always put back in the default type order, whatever sort the user
        // last picked.
        tasks.sort(taskNameComparator);
        ((List<Task>)tasks).forEach(t -> {
            taskValueCache.put(t.hashCode(), t.connectionsExist());
        });

        // Rows are refreshed before buttons, because button state reads the table selection.
        refreshTable();
        updateButtonStates();
    }

    final void refreshTable()
    {
        // Builds one row per task index from the current order, so sorting tasks and then calling
        // this method is enough to reorder the table.
        RowSource rsource = new RowSource(tasks);
        List rows = new ArrayList();
        for (int i=0; i<tasks.size(); i++)
        {
            rows.add(rsource.rowAt(i));
        }

        // Columns are always passed in this fixed order: status, name, type, schedule.
        taskTable.setInput(rows, Arrays.asList(new TableColumnBase[]{ statusColumn, nameColumn, typeColumn, scheduleColumn }));

        // The dialog area is redrawn and fully laid out again after each new input.
        dialogArea.redraw();
        dialogArea.layout(true, true);
    }
}
