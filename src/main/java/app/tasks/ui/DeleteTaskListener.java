/*
 * Forwards a selection of the Delete toolbar item to the dialog's deleteTasks action and ignores
 * the event details.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class DeleteTaskListener extends SelectionAdapter
    {
        final TaskListDialog dialog;
        DeleteTaskListener(final TaskListDialog dialog){ this.dialog = dialog; }
        public void widgetSelected(SelectionEvent e){ dialog.deleteTasks(); }
    }
