/*
 * Forwards a selection of the Clone toolbar item to the dialog's cloneTasks action and ignores the
 * event details.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class CloneTaskListener extends SelectionAdapter
    {
        final TaskListDialog dialog;
        CloneTaskListener(final TaskListDialog dialog){ this.dialog = dialog; }
        public void widgetSelected(SelectionEvent e){ dialog.cloneTasks(); }
    }
