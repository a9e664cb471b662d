package t3.utils.table;

/**
 * What a click on a column header does: sort the rows by that column (the table shows the new
 * order after it). Implementations override one of the two methods.
 */
public interface SortAction {

	default void toggleSort() {
	}

	default void cycleSortOrder() {
	}
}
