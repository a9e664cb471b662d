/*
 * Switches the unit back to path output when the File/Folder radio is chosen, and re-enables the
 * path field. The field's current text becomes a ContainerSource target and onChange runs; an
 * empty or null field leaves both the target and the callback untouched.
 */
package t3.utils.export.csv.ui;

import com.google.common.base.Strings;

import java.nio.file.Paths;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ContainerSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.units.ExportUnit;

class FileSelectionListener extends SelectionAdapter {

	final ExportUnit exportInfo;
	final DestinationPanel panel;

	FileSelectionListener(DestinationPanel panel, ExportUnit exportInfo) {
		this.panel = panel;
		this.exportInfo = exportInfo;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.pathSelector.setEnabled(true);
		
		if(!Strings.isNullOrEmpty(panel.pathSelector.getPath())) {
			exportInfo.setTarget(new ExportTarget( ContainerSource.of( Paths.get(panel.pathSelector.getPath() )) ));
			panel.onChange.run();
		}
	}
}
