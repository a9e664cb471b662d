package t3.utils.docsview.tableview;

import java.util.Optional;

import app.utils.docsview.TreeResizeListener;

/**
 * Holds the table view of a documents panel: the first spec creates it, later specs are shown in
 * the same view.
 */
public class TableHolder {
	private final TreeResizeListener factory;
	private TableView view;

	public TableHolder(TreeResizeListener factory) {
		this.factory = factory;
	}

	public void setSpec(TableSpec spec) {
		if (view == null || view.isDisposed()) {
			view = factory.create(spec);
		} else {
			view.setController(spec);
		}
	}

	public Optional<TableView> getView() {
		return view == null || view.isDisposed() ? Optional.empty() : Optional.of(view);
	}
}
