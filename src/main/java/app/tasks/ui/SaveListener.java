/*
 * Save handler. It calls save on the task save handler and then sets return code 1, without
 * closing the dialog itself.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveListener extends SelectionAdapter {
    final UnsavedChangesDialog dialog;

    SaveListener(UnsavedChangesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.configModel.save();
        dialog.setReturnCode(1);
    }
}
