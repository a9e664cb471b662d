/*
 * Forwards a selection of the Edit toolbar item to the dialog's editTasks action and ignores the
 * event details.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class EditTaskListener extends SelectionAdapter
    {
        final TaskListDialog dialog;
        EditTaskListener(final TaskListDialog dialog){ this.dialog = dialog; }
        public void widgetSelected(SelectionEvent e){ dialog.editTasks(); }
    }
