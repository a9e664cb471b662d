/*
 * Data compare radio handler. It calls enableCompare, which fixes the selected type to DCS and
 * enables OK.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewTaskCompareListener extends SelectionAdapter {
    final NewTaskDialog dialog;

    NewTaskCompareListener(NewTaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.enableCompare();
    }
}
