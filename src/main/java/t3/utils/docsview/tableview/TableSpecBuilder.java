package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.List;

import app.utils.docsview.DocsTableViewState;

/**
 * The settings a table view applies to a TableSpec: the column state, whether it is read-only,
 * the order and the filter of its columns.
 */
public class TableSpecBuilder {
	private DocsTableViewState viewState;
	private boolean readOnly;
	private SortMode sortMode;
	private List<String> columnFilter;

	TableSpecBuilder(DocsTableViewState viewState, boolean readOnly, SortMode sortMode, List<String> columnFilter) {
		this.viewState = viewState;
		this.readOnly = readOnly;
		this.sortMode = sortMode;
		this.columnFilter = columnFilter;
	}

	public TableSpecBuilder viewState(DocsTableViewState viewState) {
		this.viewState = viewState;
		return this;
	}

	public TableSpecBuilder readOnly(boolean readOnly) {
		this.readOnly = readOnly;
		return this;
	}

	public TableSpecBuilder sortMode(SortMode sortMode) {
		this.sortMode = sortMode;
		return this;
	}

	/** Shows only the columns whose names contain one of the texts. */
	public TableSpecBuilder columnFilter(ArrayList<String> filter) {
		this.columnFilter = filter;
		return this;
	}

	public DocsTableViewState getViewState() {
		return viewState;
	}

	boolean isReadOnly() {
		return readOnly;
	}

	SortMode getSortMode() {
		return sortMode;
	}

	List<String> getColumnFilter() {
		return columnFilter;
	}
}
