/*
 * Receives the asynchronously read schema of a table for one schema request. Each callback holds
 * the request id it was made for and drops its result unless that id still equals
 * dialog.schemaRequestId. For example, when request 1 is still running after request 2 starts, the
 * late reply for 1 is ignored. On success, a field model is built from the table, merged with the
 * saved mappings when there are any, and set as the viewer input. The preview is then refreshed
 * and the state saved, all on the UI thread. On failure, the table input is cleared and an error
 * is shown, unless the request was cancelled or interrupted.
 */
package t3.utils.export.sqlimport;

import com.google.common.util.concurrent.FutureCallback;

import java.util.concurrent.CancellationException;

import t3.sqlnosql.data.Table2;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.widgets.TabFolderUtils;

class SchemaCallback implements FutureCallback {
	final int requestId;
	final SqlImportTab dialog;

	SchemaCallback(final SqlImportTab dlg, final int requestId) {
		dialog = dlg;
		this.requestId = requestId;
	}

	public void applySchema(final Table2 result) {
		if (dialog.schemaRequestId.get() != requestId) {
			return;
		}
		
		TabFolderUtils.runAsync(dialog.getTabContent(), () -> {
			if (dialog.settings.getSavedMappings() == null) {
				dialog.fieldModel = FieldMappings.fromTable(result);
			}
			else {
				// Saved mappings take part only when the settings hold some, so fields set up
				// earlier by the user are kept when the schema is read again.
				dialog.fieldModel = FieldMappings.fromTable(result, dialog.settings.getSavedMappings());
			}
			dialog.fieldViewer.setInput(dialog.fieldModel);
			dialog.refreshPreview();
			dialog.saveState();				
		});
	}

	@Override
	public void onFailure(final Throwable t) {
		if (dialog.schemaRequestId.get() != requestId) {
			return;
		}
		
		if (t instanceof CancellationException || t instanceof InterruptedException) {
			return;
		}
		
		TabFolderUtils.runAsync(dialog.getTabContent(), () -> {
			dialog.fieldViewer.setInput(null);
			DialogUtils.showError(dialog.getShell(), "SQL Table Schema",
					"Error reading schema", t);				
		});
	}

	@Override
	public void onSuccess(final Object result) {
		applySchema((Table2) result);
	}
}
