package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.utils.table.DataColumn;
import t3.utils.table.DataTable;
import t3.utils.table.TableSelection;

/**
 * The selection of a table view that survives a rebuild of its table: the selected rows and the
 * index of the selected column (-1 for none).
 */
public final class SelectionState {
	static final SelectionState NONE = new SelectionState(Collections.emptyList(), -1);

	private final List<Object> rows;
	private final int columnIndex;

	private SelectionState(List<Object> rows, int columnIndex) {
		this.rows = rows;
		this.columnIndex = columnIndex;
	}

	public static SelectionState of(DataTable table, TableSelection selection) {
		int column = selection.getColumn().map(c -> c instanceof DataColumn ? table.indexOf((DataColumn) c) : -1).orElse(-1);
		return new SelectionState(new ArrayList<Object>(selection.getRows()), column);
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public SelectionState withColumnIndex(int index) {
		return new SelectionState(rows, index);
	}

	/** The selection in the table, with its column if the table has one at the index. */
	public TableSelection toTableSelection(DataTable table) {
		TableSelection selection = TableSelection.ofRows(rows);
		return table.getColumn(columnIndex).map(c -> selection.withColumn(c)).orElse(selection);
	}
}
