package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

/**
 * A selection listener that shows the menu on toolbar arrow for search.
 *
 */
class SearchMenuListener extends SelectionAdapter {

    final CollectionViewQueryPanel panel;

    final Menu menu;

    SearchMenuListener(CollectionViewQueryPanel panel, Menu searchMenu) {
        this.panel = panel;
        menu = searchMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A click on the arrow drops the menu below the history item, in display coordinates. A
        // click on the button opens the query dialog with an empty filter.
        if (e.detail == SWT.ARROW) {
            Rectangle rect = panel.historyItem.getBounds();
            Point pt = new Point(rect.x, rect.y + rect.height);
            pt = panel.queryToolBar.toDisplay(pt);
            menu.setLocation(pt.x, pt.y);
            menu.setVisible(true);
        } else {
            panel.openQueryDialog("");
        }
    }
}
