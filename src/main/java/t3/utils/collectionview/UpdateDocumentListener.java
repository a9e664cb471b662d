/*
 * Passes each selection on the widget it is attached to, such as a click, to the query panel it
 * was built with.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the update dialog for the selected documents.
 */
class UpdateDocumentListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;

    UpdateDocumentListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The false flag goes through unchanged, and updateDocuments decides what it means.
        owner.updateDocuments(false);
    }
}
