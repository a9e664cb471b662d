/*
 * Forwards a selection of the New Task toolbar item to the dialog's newTask action and ignores the
 * event details.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class NewTaskListener extends SelectionAdapter
    {
        final TaskListDialog dialog;
        NewTaskListener(final TaskListDialog dialog){ this.dialog = dialog; }
        public void widgetSelected(SelectionEvent e){ dialog.newTask(); }
    }
