/*
 * Name column provider: the cell shows the task's name and its tooltip shows the task's summary.
 * The generic overrides cast each element to TaskRow.
 */
package app.tasks.ui;

import t3.utils.table.ColumnLabelProvider2;

class TaskTextLabelProvider extends ColumnLabelProvider2 {
    final TaskListDialog owner;

    TaskTextLabelProvider(TaskListDialog owner) {
        this.owner = owner;
    }

    public String getTaskName(TaskRow row) {
        return row.getTask().getName();
    }

    public String getTaskSummary(TaskRow row) {
        return row.getTask().getSummary();
    }

    @Override
    public String getToolTipText(Object object) {
        return this.getTaskSummary((TaskRow)object);
    }

    @Override
    public String getText(Object object) {
        return this.getTaskName((TaskRow)object);
    }
}
