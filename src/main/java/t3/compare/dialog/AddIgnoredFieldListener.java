package t3.compare.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Add button of the ignored fields: adds an empty row and edits it.
 */
class AddIgnoredFieldListener extends SelectionAdapter {
    final CompareDialog dialog;

    AddIgnoredFieldListener(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.addIgnoredField();
    }
}
