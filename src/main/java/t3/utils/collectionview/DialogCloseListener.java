/*
 * Closes the preview dialog's shell when the query list model reports onClose, tying the window's
 * lifetime to the model.
 */
package t3.utils.collectionview;

import org.eclipse.swt.widgets.Shell;

class DialogCloseListener implements QueryViewListener {

    final QueryPreviewDialog owner;
    final Shell dialogShell;

    DialogCloseListener(QueryPreviewDialog owner, Shell dialogShell) {
        this.owner = owner;
        this.dialogShell = dialogShell;
    }

    @Override
    public void onClose() {
        dialogShell.close();
    }
}
