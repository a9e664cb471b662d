/*
 * Closes the popup shell as soon as it stops being the active window, so clicking elsewhere
 * dismisses it. On Windows it then makes the parent shell active explicitly.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform;

final class ShellDeactivateListener extends ShellAdapter {

    final Shell dialogShell;
    final Shell parentShell;

    ShellDeactivateListener(Shell dialogShell,
                            Shell parentShell) {
        this.dialogShell = dialogShell;
        this.parentShell = parentShell;
    }

    public void shellDeactivated(ShellEvent e) {
        dialogShell.close();
        if (Platform.isWindows())
            parentShell.setActive();
    }
}
