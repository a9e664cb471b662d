package t3.compare.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Keys of the match fields table: Insert adds a row, Delete removes the selected rows.
 */
class MatchKeyListener extends KeyAdapter {
    final CompareDialog dialog;

    MatchKeyListener(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.INSERT) {
            dialog.addMatchField();
        } else if (e.keyCode == SWT.DEL) {
            dialog.removeMatchFields();
        }
    }
}
