package t3.utils.table;

import java.util.List;

/**
 * A row to put the cursor on: its values (the first identifies the row element) and the column
 * to focus (null for none).
 */
public final class TableRow {

	private final List<String> values;
	private final Column column;

	public TableRow(List<String> values, Column column) {
		this.values = values;
		this.column = column;
	}

	public List<String> getValues() {
		return values;
	}

	public Column getColumn() {
		return column;
	}
}
