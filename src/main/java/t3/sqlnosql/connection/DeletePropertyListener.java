/*
 * Deletes the selected custom driver properties when Delete is pressed in the properties table,
 * but only after the user confirms.
 */
package t3.sqlnosql.connection;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.table.KeyPressListener;

class DeletePropertyListener implements KeyPressListener {

	final SqlConnectionDialog dialog;

	DeletePropertyListener(SqlConnectionDialog dialog2) {
		dialog = dialog2;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Only an unmodified Delete key counts; with Shift or any other modifier held, nothing
		// happens.
		if (e.stateMask == 0 && e.keyCode == SWT.DEL) {
			final List<String> sel = dialog.customPropertiesTable.getSelectionModel().getRows();
			if (MessageDialog.openConfirm(dialog.getShell(), "Delete Property?",
					"Do you really want to delete the selected properties?")) {
				for (String row : sel)
					dialog.connection.getCustomProperties().remove(row);
				// Rebuilds the sorted rows from the remaining properties; the null key becomes an
				// empty string there.
				dialog.refreshPropertyRow(null, null);
			}
		}
	}
}
