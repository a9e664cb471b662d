package t3.compare.dialog;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

/**
 * A double click on the empty part of the compare fields table adds a row.
 */
class CompareTableMouseListener extends MouseAdapter {
    final CompareDialog dialog;

    CompareTableMouseListener(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        if (dialog.compareTable.isEnabled() && dialog.compareTable.getItem(new Point(e.x, e.y)) == null) {
            dialog.addCompareField();
        }
    }
}
