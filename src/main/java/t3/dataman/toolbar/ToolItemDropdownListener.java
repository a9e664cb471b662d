/*
 * After activating the tab, opens the popup menu just below the tool item when its dropdown is
 * pressed.
 */
package t3.dataman.toolbar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

// Listener for dropdown button - opens popup menu
class ToolItemDropdownListener extends SelectionAdapter  {

    final GridFsTab owner;

    final ToolItem toolItem;

    final ToolBar toolBar;

    final Menu menu;

    ToolItemDropdownListener(GridFsTab owner, ToolItem item, ToolBar toolBar, Menu menu) {

        this.owner = owner;

        this.toolItem = item;

        this.toolBar = toolBar;

        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        owner.activate();

        Rectangle bounds = toolItem.getBounds();

        // The menu's top-left corner goes at the item's bottom-left corner, and toDisplay turns
        // toolbar coordinates into the screen coordinates setLocation expects; an item at (10, 0)
        // with height 24 gives toolbar point (10, 24).
        Point point = new Point(bounds.x, bounds.y + bounds.height);

        point = toolBar.toDisplay(point);

        menu.setLocation(point.x, point.y);

        menu.setVisible(true);
    }
}
