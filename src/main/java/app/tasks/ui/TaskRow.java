/*
 * One table row: it stores only an index, and getTask reads the shared list on every call, so
 * after the list is reordered the same row returns a different task.
 */
package app.tasks.ui;

import app.task.Task;

class TaskRow {
    private final int rowIndex;
    final RowSource model;

    TaskRow(RowSource model, int rowIndex) {
        this.model = model;
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public RowSource getModel() {
        return model;
    }

    public Task getTask() {
        return (Task)model.tasks.get(rowIndex);
    }
}
