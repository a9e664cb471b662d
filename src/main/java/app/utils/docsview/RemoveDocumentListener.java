/*
 * Remove toolbar handler that clears the view's selection on each click and then opens the remove
 * dialog, passing false to showRemoveDialog.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveDocumentListener extends SelectionAdapter {
    RemoveDocumentListener(LiveCollectionView liveCollectionView) {
       this.view = liveCollectionView;
    }

    final LiveCollectionView view;

    @Override
    public void widgetSelected(SelectionEvent e) {
       this.view.clearSelection();
       this.view.showRemoveDialog(false);
    }
}
