/*
 * Message dialog that adds the SWT sheet style to its shell. On platforms that support sheets, it
 * opens attached to its parent window. All other settings pass unchanged to MessageDialog.
 */
package t3.utils.export.wizard;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

class SheetMessageDialog extends MessageDialog {
    final ExportDialog owner;

    SheetMessageDialog(
            ExportDialog owner,
            Shell parentShell,
            String dialogTitle,
            Image dialogTitleImage,
            String dialogMessage,
            int dialogImageType, int defaultIndex,
            String... dialogButtonLabels
    ) {
        super(
                parentShell,
                dialogTitle,
                dialogTitleImage,
                dialogMessage,
                dialogImageType,
                defaultIndex,
                dialogButtonLabels);
        this.owner = owner;
    }

    @Override
    protected int getShellStyle() {
        // OR-ing keeps every style from MessageDialog and adds only SHEET; platforms without
        // sheets ignore the flag.
        return super.getShellStyle() | SWT.SHEET;
    }
}
