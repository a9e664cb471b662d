/*
 * A selection handler that passes each selection on to the panel's editDocument, ignoring the
 * event's details; its only state is the panel.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edits the selected document.
 */
class EditDocumentListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;

    EditDocumentListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.editDocument();
    }
}
