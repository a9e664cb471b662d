/*
 * Handles the table chooser. On select, it makes sure a connection exists, refreshing the dialog
 * first if needed, and then opens a table picker. The chosen table's catalog, schema and name are
 * passed to dialog.selectTable. onClear hands off to clearTable.
 */
package t3.utils.export.sqlimport;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.window.Window;

import t3.dataman.migration.TablePickerDialog;
import t3.sqlnosql.jdbc.Table2;
import t3.utils.export.ui.TableChooserListener;

class SelectTableHandler implements TableChooserListener {

	final SqlImportTab dialog;
	
	SelectTableHandler(final SqlImportTab dlg) {
		dialog = dlg;
	}
		
	@Override
	public void onSelectTable() {
		if (dialog.connection == null) {
			// not initialized yet, refresh first
			dialog.refresh();
		}
		// Checked again because refresh may still leave no connection. In that case no picker
		// opens and the dialog is not marked dirty.
		if (dialog.connection != null) {
			TablePickerDialog td = new TablePickerDialog(dialog.getShell(), dialog.connection, false);
			td.setPrompt("Select the table to import");
			if (td.open() == Window.OK) {
				Table2 t = td.getSelectedTable();
				// An OK with no table selected returns early and skips the dirty mark below.
				if (t == null) {
					return;
				}
				// trimToNull turns a blank catalog or schema into null. For example, "  " becomes
				// null, so databases without catalogs or schemas pass null instead of whitespace.
				dialog.selectTable(
						StringUtils.trimToNull(t.getCatalog()),
						StringUtils.trimToNull(t.getSchema()),
						t.getName());
			}

			// mark as changed also when the picker was cancelled
			dialog.markDirty();
		}		
	}

	@Override
	public void onClear() {
		dialog.clearTable();
	}
	
};
