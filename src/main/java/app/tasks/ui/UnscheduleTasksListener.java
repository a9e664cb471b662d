/*
 * Ignores the event details and forwards each selection to unscheduleTasks on the dialog held by
 * the owning table listener.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnscheduleTasksListener extends SelectionAdapter {
    final TaskTableListener owner;

    UnscheduleTasksListener(TaskTableListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.dialog.unscheduleTasks();
    }
}
