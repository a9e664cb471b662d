package t3.compare.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Add button of the compare fields: adds an empty row and edits it.
 */
class AddCompareFieldListener extends SelectionAdapter {
    final CompareDialog dialog;

    AddCompareFieldListener(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.addCompareField();
    }
}
