package t3.compare.dialog;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

/**
 * A double click on the empty part of the match fields table adds a row.
 */
class MatchTableMouseListener extends MouseAdapter {
    final CompareDialog dialog;

    MatchTableMouseListener(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        if (dialog.matchTable.isEnabled() && dialog.matchTable.getItem(new Point(e.x, e.y)) == null) {
            dialog.addMatchField();
        }
    }
}
