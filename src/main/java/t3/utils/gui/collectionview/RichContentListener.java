/*
 * Warns the user when rich content is switched on where it is likely unsupported. The check runs
 * on every toggle of the page's rich-content box, reading the box's new state through the owner
 * page. It also runs when the toggle comes from the restart notice, because that notice fires the
 * Selection event.
 */
package t3.utils.gui.collectionview;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import t3.utils.gui.browser.support.RichContentCapability;

class RichContentListener extends SelectionAdapter {
    //CHECKSTYLE IGNORE FinalParameters
    final Shell parentShell;
    final CollectionViewPreferencesPage owner;

    RichContentListener(CollectionViewPreferencesPage owner, final Shell parentShell) {
        this.owner = owner;
        this.parentShell = parentShell;
    }

    @SuppressWarnings("nls")
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Warns only when the box is now checked, the system is neither Windows nor macOS, and
        // RichContentCapability reports no support. Unchecking never warns. The dialog does not
        // reset the box, so the user's choice stands.
        if (owner.richContentCheckbox.getSelection() && !SystemUtils.IS_OS_WINDOWS && !SystemUtils.IS_OS_MAC && !RichContentCapability.isAvailable()) {
            String dialogTitle = "Do you really want to enable rich content?";
            MessageDialog.openWarning(parentShell, dialogTitle, "We detected that rich content is likely not available on your system. "
                    + "You can activate the use of rich content anyway. Be aware that this might lead to "
                    + AppInfo.getName()
                    + " crashing next time you start it. If it does, just restart it again and rich content will be automatically disabled.");
        }
    }
}
