/*
 * Lets the user pick a different collection target. On button selection it opens an export target
 * dialog seeded with the unit's source and current collection. On OK it stores the chosen target
 * in the unit, updates and relayouts the panel's target label, then runs the panel's change
 * callback.
 */
package t3.utils.export.csv.ui;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.target.ExportTarget;
import t3.utils.export.tabs.ExportTargetDialog;
import t3.utils.export.units.ExportUnit;

class ChangeTargetListener extends SelectionAdapter {

	final ExportUnit exportInfo;
	final DestinationPanel panel;

	ChangeTargetListener(DestinationPanel panel, ExportUnit exportInfo) {
		this.panel = panel;
		this.exportInfo = exportInfo;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		ExportTargetDialog targetDialog = new ExportTargetDialog(panel.getShell(), exportInfo.getSource(), exportInfo.getTarget().getCollection());
		targetDialog.create();

	    // Cancel or close leaves the unit's target untouched and skips the callback.
	    if (targetDialog.open() == Window.OK) {
	    	
	    	exportInfo.setTarget( new ExportTarget( targetDialog.getSelectedTarget()) );
	    	panel.targetLabel.setText(exportInfo.getTarget().getCollection().getTargetString());
	    	panel.targetLabel.getParent().layout();

	    	panel.onChange.run();	    	
	    }
		
	}
}
