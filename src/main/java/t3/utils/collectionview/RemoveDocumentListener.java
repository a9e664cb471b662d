package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected documents, or those the query finds, after asking.
 */
class RemoveDocumentListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;

    RemoveDocumentListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.deleteSelected(false);
    }
}
