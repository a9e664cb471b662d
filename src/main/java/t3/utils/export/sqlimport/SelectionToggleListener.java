/*
 * Copies a check button's state into the import options' selected flag, then refreshes the preview
 * and marks the dialog dirty. The button given at construction is read, not the event's source.
 */
package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class SelectionToggleListener extends SelectionAdapter {

	final Button toggle;
	final SqlImportTab dialog;
	
	SelectionToggleListener(final SqlImportTab dlg, final Button b) {
		dialog = dlg;
		toggle = b;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) {
		dialog.settings.getOptions().setSelected(toggle.getSelection());
		dialog.refreshPreview();
		dialog.markDirty();
	}	
};
