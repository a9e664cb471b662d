/*
 * Handles the split history tool item: its arrow opens the history menu and its body starts the
 * history action.
 */
package t3.dataman.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.FocusArea;

/**
 * The history button: its arrow opens the history menu (search, clear), its body the search of the
 * SQL query history.
 */
class HistoryButtonListener extends SelectionAdapter {
	final SqlTab tab;
	final ToolItem item;
	final Composite infoBar;
	final Composite parent;
	final Composite composite;
	final Menu menu;

	HistoryButtonListener(SqlTab tab, ToolItem item, Composite infoBar, Composite parent, Composite composite, Menu menu) {
		this.tab = tab;
		this.item = item;
		this.infoBar = infoBar;
		this.parent = parent;
		this.composite = composite;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// SWT sets detail to ARROW only when the drop-down arrow of the item is pressed.
		if (e.detail == SWT.ARROW) {
			Rectangle bounds = item.getBounds();
			// The menu is placed at the item's bottom-left corner, turned into display coordinates
			// because a menu's location is set in screen coordinates.
			Point point = item.getParent().toDisplay(new Point(bounds.x, bounds.y + bounds.height));
			menu.setLocation(point.x, point.y);
			menu.setVisible(true);
		} else {
			// The body of the button moves keyboard traversal to the top-level tabs and then calls
			// the tab's showLoadError.
			tab.focusArea = FocusArea.TOP_LEVEL_TAB;
			tab.showLoadError("");
		}
	}
}
