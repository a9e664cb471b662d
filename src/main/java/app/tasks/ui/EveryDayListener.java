/*
 * Keeps the recurring panel's day pickers in step with the Every day check box: ticking it
 * disables every month-day and weekday item, and unticking enables them again.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class EveryDayListener extends SelectionAdapter {

    EveryDayListener(ScheduleEditorDialog dialog, Button everyDayButton) {
        this.dialog = dialog;
        this.everyDayButton = everyDayButton;
    }

    final ScheduleEditorDialog dialog;
    final Button everyDayButton;

    @Override
    public void widgetSelected(SelectionEvent event) {
        super.widgetSelected(event);

        dialog.setPatternsEnabled(!everyDayButton.getSelection());

        // Runs after the enable change so the rebuilt schedule sees the new check state, which
        // decides whether days become "*".
        dialog.refreshSummary();
    }
}
