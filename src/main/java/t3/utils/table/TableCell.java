package t3.utils.table;

/**
 * A cell of a table: its row element and its column.
 */
public final class TableCell {

	private final Object element;
	private final TableColumnBase column;

	TableCell(Object element, TableColumnBase column) {
		this.element = element;
		this.column = column;
	}

	public Object getElement() {
		return element;
	}

	public TableColumnBase getColumn() {
		return column;
	}
}
