/*
 * Shows a drop-down menu directly below a tool item when the item is selected. The item's bounds
 * are relative to the toolbar, so the point is converted to screen coordinates before the menu is
 * placed.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class DropDownMenuListener extends SelectionAdapter {
	final ToolItem toolItem;
	final ToolBar toolBar;
	final Menu menu;
	final AggregationComposite owner;

	DropDownMenuListener(AggregationComposite owner, ToolItem toolItem, ToolBar toolBar, Menu menu) {
		this.owner = owner;
		this.toolItem = toolItem;
		this.toolBar = toolBar;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		Rectangle rect = toolItem.getBounds();
		// Bottom-left corner of the item, e.g. bounds x=10, y=5, height=24 give (10, 29), still in
		// toolbar coordinates.
		Point pt = new Point(rect.x, rect.y + rect.height);
		pt = toolBar.toDisplay(pt);
		menu.setLocation(pt.x, pt.y);
		menu.setVisible(true);
	}
}
