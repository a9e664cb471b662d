package t3.utils.docsview.tableview;

import org.eclipse.swt.widgets.Menu;

import t3.utils.table.TableListener;

/**
 * Lets the owner of a table view fill the table's context menu for the current selection.
 */
class TableViewEventListener implements TableListener {
	final TableView view;

	TableViewEventListener(TableView view) {
		this.view = view;
	}

	@Override
	public void populateMenu(Menu menu) {
		view.host.fillMenu(menu, view.getCurrentContext());
	}
}
