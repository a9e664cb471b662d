/*
 * Label provider for the description column. It shows the task type's description, and the generic
 * getText casts each element to TaskRow and delegates.
 */
package app.tasks.ui;

import t3.utils.table.ColumnLabelProvider2;

class TaskDescriptionLabelProvider extends ColumnLabelProvider2 {
    final TaskListDialog owner;

    TaskDescriptionLabelProvider(TaskListDialog owner) {
        this.owner = owner;
    }

    public String getTaskDescription(TaskRow row) {
        return row.getTask().getType2().getDescription();
    }

    @Override
    public String getText(Object object) {
        return this.getTaskDescription((TaskRow)object);
    }
}
