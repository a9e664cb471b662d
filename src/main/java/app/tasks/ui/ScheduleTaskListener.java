/*
 * Forwards a selection of the Schedule toolbar item to the dialog's scheduleTasks action and
 * ignores the event details.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class ScheduleTaskListener extends SelectionAdapter
    {
        final TaskListDialog dialog;
        ScheduleTaskListener(final TaskListDialog dialog){ this.dialog = dialog; }
        public void widgetSelected(SelectionEvent e){ dialog.scheduleTasks(); }
    }
