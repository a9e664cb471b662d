package t3.utils.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * The selected rows of a table and, optionally, the column of the focused cell.
 */
public final class TableSelection {

	private final List<Object> rows;
	private final Object column;

	private TableSelection(List<?> rows, Object column) {
		this.rows = Collections.unmodifiableList(new ArrayList<>(rows));
		this.column = column;
	}

	public static TableSelection of(Object[] rows) {
		return new TableSelection(Arrays.asList(rows), null);
	}

	public static TableSelection ofRows(List<?> rows) {
		return new TableSelection(rows == null ? Collections.emptyList() : rows, null);
	}

	public List getRows() {
		return rows;
	}

	/** The column of the focused cell, if any. */
	public Optional<Object> getColumn() {
		return Optional.ofNullable(column);
	}

	public TableSelection withRows(List<?> newRows) {
		return new TableSelection(newRows, column);
	}

	public TableSelection withColumn(Object newColumn) {
		return new TableSelection(rows, newColumn);
	}

	/** The same rows, with the table scrolled so that the column shows. */
	public TableSelection revealColumn(Object newColumn) {
		return withColumn(newColumn);
	}
}
