package app.utils.docsview;

import t3.utils.docsview.tableview.TableSpec;

/**
 * Table views with the fields embedded in objects shown as columns of their own (expanded) or
 * kept in their parent's column (collapsed).
 */
public final class TableSpecs {

	private TableSpecs() {
	}

	public static TableSpec expanded(TableSpec spec) {
		return spec.withEmbeddedColumns(true);
	}

	public static TableSpec collapsed(TableSpec spec) {
		return spec.withEmbeddedColumns(false);
	}
}
