/*
 * Listener for a drop-down tool item: clicking the arrow opens the given menu just below that
 * item, while clicking the button itself hands the aggregation composite to the application
 * context's save operation.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.dataman.ui.AppContext;

class ToolItemDropdownListener extends SelectionAdapter {
    final ToolItem item;
    final ToolBar toolBar;
    final Menu menu;
    final AggregationComposite host;

    ToolItemDropdownListener(AggregationComposite host, ToolItem item, ToolBar toolBar, Menu menu) {
        this.host = host;
        this.item = item;
        this.toolBar = toolBar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // SWT reports a click on the drop-down arrow with detail SWT.ARROW; anything else is a
        // press of the main button.
        if (event.detail == SWT.ARROW) {
            // Unlike the related listeners, the item is passed in, so its position is read from
            // the item given to the constructor, which should belong to toolBar.
            Rectangle bounds = item.getBounds();
            // The bottom-left corner of the item; bounds x=40, y=0, height 24 give (40, 24) before
            // toDisplay turns them into screen coordinates for the menu.
            Point point = new Point(bounds.x, bounds.y + bounds.height);
            point = toolBar.toDisplay(point);
            menu.setLocation(point.x, point.y);
            menu.setVisible(true);
        } else {
            AppContext.getInstance().saveAggregateQuery(host);
        }
    }
}
