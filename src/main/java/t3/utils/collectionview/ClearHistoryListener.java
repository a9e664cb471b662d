/*
 * Asks in a confirm dialog on the panel's shell, and only on confirmation empties the query
 * history.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.fieldchooser.DialogUtils;

/**
 * Clears the query history after asking.
 */
class ClearHistoryListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;

    ClearHistoryListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (DialogUtils.openConfirm(owner.getShell(), "Clear Query History", "Remove all queries from the query history?")) {
            // The history is a static field of the panel class, so clearing it here empties it for
            // every panel, not only for owner.
            CollectionViewQueryPanel.queryHistory.clear();
        }
    }
}
