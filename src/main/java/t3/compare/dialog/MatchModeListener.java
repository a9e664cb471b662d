package t3.compare.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * "Match on selected fields": enables the match table and its Add button, and Remove for a
 * selection; the other choice disables them.
 */
class MatchModeListener extends SelectionAdapter {
    final CompareDialog dialog;
    final Button matchFieldsButton;
    final Button addButton;
    final Button removeButton;

    MatchModeListener(CompareDialog dialog, Button matchFieldsButton, Button addButton, Button removeButton) {
        this.dialog = dialog;
        this.matchFieldsButton = matchFieldsButton;
        this.addButton = addButton;
        this.removeButton = removeButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean onFields = matchFieldsButton.getSelection();
        dialog.matchTable.setEnabled(onFields);
        addButton.setEnabled(onFields);
        removeButton.setEnabled(onFields && dialog.matchTable.getSelectionCount() > 0);
    }
}
