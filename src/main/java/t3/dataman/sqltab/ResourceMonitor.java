/*
 * Handles selection of a drop-down tool item for an SQL tab. A click on the arrow opens the given
 * menu just below the item. Any other click calls AllocationTreeNode.save with the tab and false.
 */
package t3.dataman.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The Save drop-down button: its arrow opens the menu of save actions, its body saves the script.
 */
class ResourceMonitor extends SelectionAdapter {
	final SqlTab tab;
	final ToolItem item;
	final ToolBar toolBar;
	final Menu menu;

	ResourceMonitor(SqlTab tab, ToolItem item, ToolBar toolBar, Menu menu) {
		this.tab = tab;
		this.item = item;
		this.toolBar = toolBar;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.detail == SWT.ARROW) {
			Rectangle bounds = item.getBounds();
			// Item bounds are relative to the tool bar, so the bottom-left corner is mapped to
			// display coordinates, which Menu.setLocation takes; bounds (40, 0, 60, 24) give tool
			// bar point (40, 24).
			Point point = toolBar.toDisplay(new Point(bounds.x, bounds.y + bounds.height));
			menu.setLocation(point.x, point.y);
			menu.setVisible(true);
		} else {
			AllocationTreeNode.save(tab, false);
		}
	}
}
