/*
 * Key listener that lets either Return key, main or keypad, confirm the export target dialog.
 */
package t3.utils.export.tabs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DialogKeyListener extends KeyAdapter {

    final ExportTargetDialog dialog;

    DialogKeyListener(ExportTargetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            // Because the OK button is checked first, Enter does nothing until a usable target
            // collection has enabled it.
            if (dialog.getButton(IDialogConstants.OK_ID).getEnabled()) {
                dialog.okPressed();
            }
        }
    }
}
