package t3.compare.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Remove button of the ignored fields: removes the selected rows.
 */
class RemoveIgnoredFieldListener extends SelectionAdapter {
    final CompareDialog dialog;

    RemoveIgnoredFieldListener(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.removeIgnoredFields();
    }
}
