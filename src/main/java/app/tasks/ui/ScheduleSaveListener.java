/*
 * Handles the Save button: if the dialog's validation passes it sets the return code to OK and
 * closes; otherwise the dialog stays open with the error already shown.
 */
package app.tasks.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScheduleSaveListener extends SelectionAdapter {

    ScheduleSaveListener(ScheduleEditorDialog dialog) {
        this.dialog = dialog;
    }

    final ScheduleEditorDialog dialog;

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (dialog.validateSchedule()) {
            dialog.setReturnCode(IDialogConstants.OK_ID);
            dialog.close();
        }
    }
}
