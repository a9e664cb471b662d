/*
 * Selection listener that opens the export wizard in a dialog. Only when that dialog closes with
 * OK does it add the wizard's sources to the tab, using the options the wizard builds, and then
 * mark the tab changed.
 */
package t3.utils.export.tabs;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.wizard.ExportDialog;
import t3.utils.export.wizard.ExportWizard;

class OpenTargetDialogListener extends SelectionAdapter {

    final ExportUnitsTab owner;

    OpenTargetDialogListener(ExportUnitsTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        ExportWizard wizard = new ExportWizard();

        ExportDialog dialog = new ExportDialog(owner.getShell(), wizard);

        if (Window.OK == dialog.open()) {

            owner.addUnits(wizard.getSources(), wizard.createExportOptions());
            
            owner.markChanged();
        }
    }
}
