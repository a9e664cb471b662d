package t3.utils.table;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;

import t3.utils.widgets.PointLike;

/**
 * The table of a documents view: rows with named data columns, a focused cell, a marked column,
 * and a selection model the view keeps between rebuilds.
 */
public final class DataTable {

	private final TableComposite composite;
	private List<DataColumn> columns = new ArrayList<>();
	private PointLike selectionModel;

	private DataTable(TableComposite composite) {
		this.composite = composite;
	}

	/** The table of composite (the table options are the application's, applied by its painters). */
	public static DataTable create(TableComposite composite, Object options) {
		return new DataTable(composite);
	}

	public void addCellFocusListener(FocusListener listener) {
		composite.table.addFocusListener(listener);
	}

	public void addTableListener(TableListener listener) {
		composite.addTableListener(listener);
	}

	/** Shows rows in the given data columns. */
	public void setInput(List<?> rows, List<?> newColumns) {
		columns = new ArrayList<>();
		for (Object column : newColumns) {
			columns.add((DataColumn) column);
		}
		composite.setInput(rows, newColumns);
	}

	public Optional<DataColumn> getColumn(int index) {
		return index >= 0 && index < columns.size() ? Optional.of(columns.get(index)) : Optional.empty();
	}

	public Iterable<DataColumn> getColumnsByName(String name) {
		List<DataColumn> found = new ArrayList<>();
		for (DataColumn column : columns) {
			if (column.getName().equals(name)) {
				found.add(column);
			}
		}
		return found;
	}

	public int indexOf(DataColumn column) {
		return columns.indexOf(column);
	}

	/** Marks the column (the table shows it as its sort column). */
	public void markColumn(DataColumn column, Object style) {
		if (column.widget != null && !column.widget.isDisposed()) {
			composite.table.setSortColumn(column.widget);
		}
	}

	public void packColumn(int index) {
		if (index >= 0 && index < composite.table.getColumnCount()) {
			composite.table.getColumn(index).pack();
		}
	}

	/** Shows the columns' header texts again. */
	public void refreshHeader() {
		for (DataColumn column : columns) {
			column.setText(column.getText());
		}
	}

	/** Shows the rows again. */
	public void refreshRow() {
		composite.refreshRow();
	}

	public void deselectAll() {
		composite.table.deselectAll();
	}

	public TableSelection getSelection() {
		return composite.getSelection();
	}

	public void setSelection(TableSelection selection) {
		composite.setSelection(selection);
	}

	public PointLike getSelectionModel() {
		return selectionModel;
	}

	public void setSelectionModel(PointLike model) {
		this.selectionModel = model;
	}

	/** Scrolls the row into view. */
	public void scrollTo(Object row) {
		composite.viewer.reveal(row);
	}

	public Font getFont() {
		return composite.table.getFont();
	}

	public boolean setFocus() {
		return composite.setFocus();
	}

	public boolean isDisposed() {
		return composite.isDisposed();
	}

	public void setHeaderVisible(boolean visible) {
		composite.setHeaderVisible(visible);
	}

	public void setHeaderShown(boolean shown) {
		composite.setHeaderVisible(shown);
	}

	public void setLinesVisible(boolean visible) {
		composite.setLinesVisible(visible);
	}

	public void setOwnerDrawEnabled(boolean enabled) {
		composite.setOwnerDrawEnabled(enabled);
	}
}
