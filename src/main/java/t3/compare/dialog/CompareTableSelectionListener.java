/*
 * Keeps the compare-fields Remove button in step with the table selection on every selection
 * change.
 */
package t3.compare.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Enables the Remove button of the compare fields while rows are selected.
 */
class CompareTableSelectionListener extends SelectionAdapter {
    final CompareDialog dialog;
    final Button removeButton;

    CompareTableSelectionListener(CompareDialog dialog, Button removeButton) {
        this.dialog = dialog;
        this.removeButton = removeButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Enabled only while at least one row is selected; an empty selection gives a count of 0
        // and disables it.
        removeButton.setEnabled(dialog.compareTable.getSelectionCount() > 0);
    }
}
