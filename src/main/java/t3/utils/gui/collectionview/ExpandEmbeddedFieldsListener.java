/*
 * Shows an information dialog explaining that changing the default for embedded fields leaves
 * alone the table-view setups already remembered per collection. It also tells the user how to
 * apply the new default to one collection. It is attached to the page's expand-embedded check box
 * and runs on every selection change of that box, including unchecking. It does not touch the
 * owner page's state.
 */
package t3.utils.gui.collectionview;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.fieldchooser.DialogUtils;

class ExpandEmbeddedFieldsListener extends SelectionAdapter {
    //CHECKSTYLE IGNORE FinalParameters
    final Shell parentShell;
    final CollectionViewPreferencesPage owner;

    ExpandEmbeddedFieldsListener(CollectionViewPreferencesPage owner, Shell parentShell) {
        this.owner = owner;
        this.parentShell = parentShell;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        @SuppressWarnings("nls")
        String title = "Expand embedded fields";
        @SuppressWarnings("nls")
        String text = "You're changing how the Table View should behave by default.\n\nFor collections that you have already opened, QueryDesk remembers "
                              + "individual view configurations, which will not be affected by this change.\n\n"
                              + "If you wish to apply the global defaults to a specific collection, you can do so by opening a Table View for this "
                              + "collection, right-clicking on the data and selecting 'Restore Default View'.";
        // A fixed key string identifies this dialog to DialogUtils. Only one button, OK, is
        // offered, and index 0 is passed with it.
        DialogUtils.open(parentShell, title, text, MessageDialog.INFORMATION, "PropertiesDialog_expand_embedded_fields_explain", //$NON-NLS-1$
                new String[] { IDialogConstants.OK_LABEL }, 0, -1);
    }
}
