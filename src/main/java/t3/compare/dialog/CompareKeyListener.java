package t3.compare.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Keys of the compare fields table: Insert adds a row, Delete removes the selected rows.
 */
class CompareKeyListener extends KeyAdapter {
    final CompareDialog dialog;

    CompareKeyListener(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.INSERT) {
            dialog.addCompareField();
        } else if (e.keyCode == SWT.DEL) {
            dialog.removeCompareFields();
        }
    }
}
