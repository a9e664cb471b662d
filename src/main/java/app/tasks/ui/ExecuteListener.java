/*
 * Forwards a selection of the Execute toolbar item to the dialog's executeTasks action and ignores
 * the event details.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class ExecuteListener extends SelectionAdapter
    {
        final TaskListDialog dialog;
        ExecuteListener(final TaskListDialog dialog){ this.dialog = dialog; }
        public void widgetSelected(SelectionEvent e){ dialog.executeTasks(); }
    }
