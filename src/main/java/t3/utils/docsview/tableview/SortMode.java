package t3.utils.docsview.tableview;

/**
 * The order of a list: as it is (Natural), by name (Alphabetical), or ascending or descending by
 * a value.
 */
public enum SortMode {
	Natural,
	Alphabetical,
	Ascending,
	Descending
}
