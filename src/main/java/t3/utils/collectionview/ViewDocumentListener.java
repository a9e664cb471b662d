/*
 * Passes each selection on its widget to the owning query panel, which shows the document.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the selected document.
 */
class ViewDocumentListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;

    ViewDocumentListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The event is not passed on, so the panel must find the document from its own state.
        owner.viewDocument();
    }
}
