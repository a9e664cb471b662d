/*
 * Drives the default-query toolbar item: a click on its arrow opens the given menu just below the
 * item, and a click on the button itself saves the panel's current query as the default.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

/**
 * selection listener that shows the menu on toolbar arrow for default save button.
 *
 */
class ToolbarMenuListener extends SelectionAdapter {

    final CollectionViewQueryPanel panel;

    final Menu menu;

    ToolbarMenuListener(CollectionViewQueryPanel panel, Menu defaultSaveMenu) {
        this.panel = panel;
        menu = defaultSaveMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.detail == SWT.ARROW) {
            Rectangle rect = panel.setDefaultItem.getBounds();
            // Item bounds are relative to the toolbar, so the bottom-left corner is converted with
            // toDisplay before positioning the menu, which uses screen coordinates.
            Point pt = new Point(rect.x, rect.y + rect.height);
            pt = panel.queryToolBar.toDisplay(pt);
            menu.setLocation(pt.x, pt.y);
            menu.setVisible(true);
        } else {
            panel.saveDefaultQuery();
        }
    }
}
