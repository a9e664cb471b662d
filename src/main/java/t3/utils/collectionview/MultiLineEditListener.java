/*
 * A selection handler that calls the panel's openJsonEditor on each selection; it reads nothing
 * from the event and keeps only the panel.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the multi-line JSON editor of the query.
 */
class MultiLineEditListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;

    MultiLineEditListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.openJsonEditor();
    }
}
