package t3.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsTableViewState;
import t3.utils.table.DataColumn;

/**
 * A click on a column header collapses the column to a narrow strip, or expands it again.
 */
class ColumnHeaderHandler extends SelectionAdapter {
	final TableView view;
	final DocsTableViewState state;
	final ColumnKey key;
	final DataColumn column;

	ColumnHeaderHandler(TableView view, DocsTableViewState state, ColumnKey key, DataColumn column) {
		this.view = view;
		this.state = state;
		this.key = key;
		this.column = column;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.toggleColumn(column, key);
	}
}
