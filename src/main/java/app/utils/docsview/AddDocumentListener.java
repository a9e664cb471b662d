/*
 * Toolbar handler that clears the LiveCollectionView's current selection and then asks that view
 * to add a new document.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddDocumentListener extends SelectionAdapter {
    AddDocumentListener(LiveCollectionView liveCollectionView) {
       this.view = liveCollectionView;
    }

    final LiveCollectionView view;

    @Override
    public void widgetSelected(SelectionEvent e) {
       this.view.clearSelection();
       this.view.addDocument();
    }
}
