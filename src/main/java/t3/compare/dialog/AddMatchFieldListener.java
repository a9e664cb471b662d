package t3.compare.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Add button of the match fields: adds an empty row and edits it.
 */
class AddMatchFieldListener extends SelectionAdapter {
    final CompareDialog dialog;

    AddMatchFieldListener(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.addMatchField();
    }
}
