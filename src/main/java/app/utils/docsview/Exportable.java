/*
 * Contract for document export; prepareExport defaults to a no-op hook.
 */
package app.utils.docsview;

import t3.utils.export.ExportInfo;

public interface Exportable {
	void exportDocuments();

	default void prepareExport(ExportInfo exportInfo) {
	}
}
