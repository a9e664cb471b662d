package t3.compare.dialog;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

/**
 * A double click on the empty part of the ignored fields table adds a row.
 */
class IgnoredTableMouseListener extends MouseAdapter {
    final CompareDialog dialog;

    IgnoredTableMouseListener(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        if (dialog.ignoredTable.isEnabled() && dialog.ignoredTable.getItem(new Point(e.x, e.y)) == null) {
            dialog.addIgnoredField();
        }
    }
}
