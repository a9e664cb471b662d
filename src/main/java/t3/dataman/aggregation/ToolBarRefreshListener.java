/*
 * Listener for a drop-down tool item: clicking the arrow opens a menu just below the composite's
 * add-stage item, while clicking the button itself adds a stage.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

class ToolBarRefreshListener extends SelectionAdapter {
    final ToolBar toolBar;
    final Menu menu;
    final AggregationComposite host;

    ToolBarRefreshListener(AggregationComposite host, ToolBar toolBar, Menu menu) {
        this.host = host;
        this.toolBar = toolBar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // SWT reports a click on the drop-down arrow with detail SWT.ARROW; anything else is a
        // press of the main button.
        if (event.detail == SWT.ARROW) {
            // Bounds are relative to the toolbar, so the add-stage item must sit on the toolBar
            // passed in for the menu to line up.
            Rectangle bounds = host.addStageItem.getBounds();
            // The bottom-left corner of the item; bounds x=40, y=0, height 24 give (40, 24) before
            // conversion to screen coordinates.
            Point point = new Point(bounds.x, bounds.y + bounds.height);
            point = toolBar.toDisplay(point);
            menu.setLocation(point.x, point.y);
            menu.setVisible(true);
        } else {
            host.addStage();
        }
    }
}
