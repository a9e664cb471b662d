/*
 * Forwards each selection of the widget it is attached to to the owner panel's insertDocument,
 * without reading the event's details.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Inserts a document that the user writes.
 */
class AddDocumentListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;

    AddDocumentListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.insertDocument();
    }
}
