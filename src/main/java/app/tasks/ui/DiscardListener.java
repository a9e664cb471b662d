/*
 * Discard button handler for the unsaved-changes dialog. It sets return code 0 and then closes the
 * dialog itself.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DiscardListener extends SelectionAdapter {
    final UnsavedChangesDialog dialog;

    DiscardListener(UnsavedChangesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.setReturnCode(0);
        dialog.close();
    }
}
