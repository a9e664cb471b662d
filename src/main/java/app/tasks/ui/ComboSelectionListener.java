/*
 * Runs the supplied Runnable on each selection event; ScheduleEditorDialog attaches it to its mode
 * combo with the runnable that swaps the visible panel and refreshes the summary.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {

    ComboSelectionListener(ScheduleEditorDialog dialog, Runnable action) {
        this.dialog = dialog;
        this.action = action;
    }

    final ScheduleEditorDialog dialog;
    final Runnable action;

    @Override
    public void widgetSelected(SelectionEvent event) {
        action.run();
    }
}
