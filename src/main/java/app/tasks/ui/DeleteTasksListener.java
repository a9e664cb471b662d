/*
 * Ignores the event details and forwards each selection to deleteTasks on the dialog held by the
 * owning table listener.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteTasksListener extends SelectionAdapter {
    final TaskTableListener owner;

    DeleteTasksListener(TaskTableListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.dialog.deleteTasks();
    }
}
