/*
 * Cancel button handler for the unsaved-changes dialog. It sets return code 1 but, unlike the
 * discard handler, never calls close.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelListener extends SelectionAdapter {
    final UnsavedChangesDialog dialog;

    CancelListener(UnsavedChangesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.setReturnCode(1);
    }
}
