/*
 * Forwards a selection of the Unschedule toolbar item to the dialog's unscheduleTasks action and
 * ignores the event details.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class UnscheduleTaskListener extends SelectionAdapter
    {
        final TaskListDialog dialog;
        UnscheduleTaskListener(final TaskListDialog dialog){ this.dialog = dialog; }
        public void widgetSelected(SelectionEvent e){ dialog.unscheduleTasks(); }
    }
