package t3.compare.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * "Match on '_id'": the match fields radio is cleared and the match table is disabled.
 */
class MatchIdSelectionListener extends SelectionAdapter {
    final CompareDialog dialog;
    final Button matchFieldsButton;

    MatchIdSelectionListener(CompareDialog dialog, Button matchFieldsButton) {
        this.dialog = dialog;
        this.matchFieldsButton = matchFieldsButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean onId = dialog.matchIdButton.getSelection();
        matchFieldsButton.setSelection(!onId);
        dialog.matchTable.setEnabled(!onId);
    }
}
