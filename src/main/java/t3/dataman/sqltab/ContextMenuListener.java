/*
 * Adds the execute, explain and comment actions to the top of the SQL editor's context menu. Their
 * labels are refreshed each time the menu opens.
 */
package t3.dataman.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Adds the SQL actions to the top of the editor's context menu when it is first shown, and names
 * them for the selection or the caret each time.
 */
class ContextMenuListener extends MenuAdapter {
	final SqlTab tab;
	final Menu menu;
	/**
	 * Kept so each opening of the menu can rename the item; the comment item's label never
	 * changes.
	 */
	private MenuItem executeItem;
	private MenuItem explainItem;

	ContextMenuListener(SqlTab tab, Menu menu) {
		this.tab = tab;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// The items are built on the first show, or again once disposed, at positions 0 to 3 with
		// a separator under them, so the menu's other entries stay below.
		if (executeItem == null || executeItem.isDisposed()) {
			executeItem = new MenuItem(menu, SWT.PUSH, 0);
			executeItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> tab.executeQuery()));
			explainItem = new MenuItem(menu, SWT.PUSH, 1);
			explainItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> tab.explainQuery()));
			MenuItem commentItem = new MenuItem(menu, SWT.PUSH, 2);
			commentItem.setText("Comment Lines\tCtrl+/");
			commentItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> tab.commentOut()));
			new MenuItem(menu, SWT.SEPARATOR, 3);
		}
		// With a selection the actions name the selected statement; otherwise they name the
		// statement at the caret. The tab after each label shows its shortcut.
		boolean selection = tab.hasSelection();
		executeItem.setText((selection ? "Execute Selected SQL Statement" : "Execute SQL Statement at Cursor") + "\tF5");
		explainItem.setText((selection ? "Explain Selected SQL Statement" : "Explain SQL Statement at Cursor") + "\tF8");
	}
}
