package t3.utils.docsview.tableview;

import java.util.List;

import t3.utils.widgets.PointLike;

/**
 * A view with a table whose rows, cell cursor and spec can be read and set.
 */
public interface TableSelectionOwner {

	TableSpec getController();

	boolean isReadOnly();

	List getSelectedRows();

	void setSelectedRows(List rows);

	PointLike getSelectionModel();

	void setSelectionModel(PointLike model);
}
