package app.utils.docsview;

import t3.utils.docsview.tableview.TableSpec;

/**
 * Switches a table view between showing the fields of embedded objects as columns (its tree
 * layout) and showing only the top fields (its list layout).
 */
public final class DocsViewConverter {

	private DocsViewConverter() {
	}

	public static TableSpec toTreeView(TableSpec spec) {
		return TableSpecs.expanded(spec);
	}

	public static TableSpec toListView(TableSpec spec) {
		return TableSpecs.collapsed(spec);
	}
}
