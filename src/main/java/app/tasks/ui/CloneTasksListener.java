/*
 * Ignores the event details and forwards each selection to cloneTasks on the dialog held by the
 * owning table listener.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloneTasksListener extends SelectionAdapter {
    final TaskTableListener owner;

    CloneTasksListener(TaskTableListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.dialog.cloneTasks();
    }
}
