/*
 * Import radio handler. It passes the import combo's current choice to enableImport, so the
 * previously picked format is kept rather than reset.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewTaskImportListener extends SelectionAdapter {
    final NewTaskDialog dialog;

    NewTaskImportListener(NewTaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.enableImport((ToolType)dialog.importCombo.getSelected());
    }
}
