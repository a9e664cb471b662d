/*
 * Wraps a task list and creates index-based TaskRow views into it.
 */
package app.tasks.ui;

import java.util.List;

class RowSource {
    List tasks;

    RowSource(List tasks) {
        this.tasks = tasks;
    }

    TaskRow rowAt(int index) {
        return new TaskRow(this, index);
    }
}
