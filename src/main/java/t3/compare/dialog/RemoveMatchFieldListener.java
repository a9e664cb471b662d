package t3.compare.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Remove button of the match fields: removes the selected rows.
 */
class RemoveMatchFieldListener extends SelectionAdapter {
    final CompareDialog dialog;

    RemoveMatchFieldListener(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.removeMatchFields();
    }
}
