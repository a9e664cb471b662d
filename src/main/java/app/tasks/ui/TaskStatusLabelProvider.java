/*
 * Status column provider with empty text and only an icon and tooltip. The icon and tooltip come
 * from the first matching case, in order: failed task, not licensed for trial, broken connections,
 * ready.
 */
package app.tasks.ui;

import org.eclipse.swt.graphics.Image;

import app.task.FailedTask;
import app.task.Task;
import t3.utils.table.ColumnLabelProvider2;

class TaskStatusLabelProvider extends ColumnLabelProvider2 {
    final TaskListDialog owner;

    TaskStatusLabelProvider(TaskListDialog owner) {
        this.owner = owner;
    }

    /**
     * Always empty, so the status column shows only the icon.
     */
    public String getLabel(TaskRow row) {
        return "";
    }

    /**
     * A failed task gets the bullet even if it is unlicensed. The third case reads a Boolean the
     * owner cached under task.hashCode(); a missing entry unboxes to a NullPointerException.
     */
    public Image getStatusIcon(TaskRow row) {
        Task task = row.getTask();
        if(task instanceof FailedTask) return TaskListDialog.smallBulletIcon;
        else if(!task.isLicensedForTrial()) return TaskListDialog.smallLockedIcon;
        else if(!(Boolean) owner.taskValueCache.get(task.hashCode())) return TaskListDialog.smallLinkBreakIcon;
        else return TaskListDialog.smallTickIcon;
    }

    /**
     * Unlike the icon, this calls connectionsExist on the task directly rather than reading the
     * owner's cache.
     */
    public String getStatusTooltip(TaskRow item) {
        Task task = item.getTask();
        if (task instanceof FailedTask) return item.getTask().getSummary();
        else if(!task.isLicensedForTrial()) return "This task cannot be edited or executed with your current license.";
        else if(!task.connectionsExist()) return "One or more saved connections no longer exist. Please review this Task.";
        else return "This task is ready to be executed.";
    }

    @Override
    public String getToolTipText(Object object) {
        return this.getStatusTooltip((TaskRow)object);
    }

    @Override
    public Image getImage(Object object) {
        return this.getStatusIcon((TaskRow)object);
    }

    @Override
    public String getText(Object object) {
        return this.getLabel((TaskRow)object);
    }
}
