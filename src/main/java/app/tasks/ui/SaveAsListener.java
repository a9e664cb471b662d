/*
 * Save As handler. It sets return code 1 and closes the dialog first, then calls saveTask(false)
 * once the dialog has closed.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveAsListener extends SelectionAdapter {
    final UnsavedChangesDialog dialog;

    SaveAsListener(UnsavedChangesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.setReturnCode(1);
        dialog.close();
        dialog.configModel.saveTask(false);
    }
}
