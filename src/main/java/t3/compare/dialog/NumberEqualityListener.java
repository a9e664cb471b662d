package t3.compare.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * While all number types count as equal, the fuzzy comparison of doubles is cleared and disabled.
 */
class NumberEqualityListener extends SelectionAdapter {
    final CompareDialog dialog;

    NumberEqualityListener(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean numbersEqual = dialog.numberEqualButton.getSelection();
        if (numbersEqual) {
            dialog.fuzzyButton.setSelection(false);
        }
        dialog.fuzzyButton.setEnabled(!numbersEqual);
    }
}
