/*
 * Switches the unit to clipboard output when its radio button is selected, greys out the panel's
 * path field, and then runs the panel's change callback so that dependents see the new target.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ClipboardExportTarget;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.units.ExportUnit;

class ClipboardListener extends SelectionAdapter {

	final ExportUnit exportInfo;
	final DestinationPanel panel;

	ClipboardListener(DestinationPanel panel, ExportUnit exportInfo) {
		this.panel = panel;
		this.exportInfo = exportInfo;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.pathSelector.setEnabled(false);
		
		exportInfo.setTarget(new ExportTarget( ClipboardExportTarget.of(panel.getDisplay()) ));    	
    	panel.onChange.run();
	}
}
