package t3.utils.table;

/**
 * A column of a TableViewer2.
 */
public class TableColumn extends TableColumnBase {

	public TableColumn() {
	}
}
