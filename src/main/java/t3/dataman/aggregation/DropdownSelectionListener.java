/*
 * Handles a drop-down tool item: the arrow part pops up its menu, while a click on the button body
 * opens the composite's script dialog with empty text.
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

class DropdownSelectionListener extends SelectionAdapter {
    final ToolItem item;
    final ToolBar toolBar;
    final Menu menu;
    final AggregationComposite composite;

    DropdownSelectionListener(AggregationComposite composite, ToolItem item, ToolBar toolBar, Menu menu) {
        this.composite = composite;
        this.item = item;
        this.toolBar = toolBar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.detail == SWT.ARROW) {
            Rectangle rect = item.getBounds();
            // Bottom-left corner of the item in toolbar coordinates, turned into display
            // coordinates because Menu.setLocation expects them; bounds x=40, y=2, height=24 give
            // (40, 26) before conversion.
            Point pt = new Point(rect.x, rect.y + rect.height);
            pt = toolBar.toDisplay(pt);
            menu.setLocation(pt.x, pt.y);
            menu.setVisible(true);
        } else {
            composite.showScriptDialog("");
        }
    }
}
