/*
 * Passes the toolbar's refresh and reset actions on to the matching SqlImportTab methods, with no
 * logic of its own.
 */
package t3.utils.export.sqlimport;

import t3.utils.export.ui.ToolbarListener;

class ToolbarActionListener implements ToolbarListener {

	final SqlImportTab dialog;
	
	ToolbarActionListener(final SqlImportTab dlg) {
		dialog = dlg; 
	};
	
	@Override
	public void onRefresh() {
		dialog.refresh();
	}

	@Override
	public void onReset() {
		dialog.reset();
	}	
};
