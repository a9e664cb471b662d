/*
 * Ignores the event details and forwards each selection to scheduleTasks on the dialog held by the
 * owning table listener.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScheduleTasksListener extends SelectionAdapter {
    final TaskTableListener owner;

    ScheduleTasksListener(TaskTableListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.dialog.scheduleTasks();
    }
}
