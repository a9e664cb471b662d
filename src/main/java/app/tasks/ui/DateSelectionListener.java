/*
 * Calls refreshSummary on the owning dialog whenever the one-time panel's calendar selection
 * changes, so the stored schedule and summary follow the date.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DateSelectionListener extends SelectionAdapter {

    DateSelectionListener(ScheduleEditorDialog dialog) {
        this.dialog = dialog;
    }

    final ScheduleEditorDialog dialog;

    @Override
    public void widgetSelected(SelectionEvent event) {
        dialog.refreshSummary();
    }
}
