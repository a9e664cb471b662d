package t3.compare.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Remove button of the compare fields: removes the selected rows.
 */
class RemoveCompareFieldListener extends SelectionAdapter {
    final CompareDialog dialog;

    RemoveCompareFieldListener(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.removeCompareFields();
    }
}
