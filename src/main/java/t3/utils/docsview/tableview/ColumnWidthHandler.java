/*
 * On each resize, stores a column's width in the shared view state. It skips collapsed columns and
 * widths at or below the collapsed width, so the remembered width is never a collapsed strip's
 * width.
 */
package t3.utils.docsview.tableview;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import app.utils.docsview.DocsTableViewState;
import t3.utils.table.DataColumn;

/**
 * Remembers the width the user gives a column, unless the column is collapsed.
 */
class ColumnWidthHandler extends ControlAdapter {
	final TableView view;
	final DataColumn column;
	final DocsTableViewState state;
	final ColumnKey key;
	final int collapsedWidth;

	ColumnWidthHandler(TableView view, DataColumn column, DocsTableViewState state, ColumnKey key, int collapsedWidth) {
		this.view = view;
		this.column = column;
		this.state = state;
		this.key = key;
		this.collapsedWidth = collapsedWidth;
	}

	@Override
	public void controlResized(ControlEvent e) {
		// With a collapsedWidth of 20, a resize to 20 is ignored and a resize to 21 is stored.
		if (!state.isCollapsed(key) && column.getWidth() > collapsedWidth) {
			state.setWidth(key, column.getWidth());
		}
	}
}
