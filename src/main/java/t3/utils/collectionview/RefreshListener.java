package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the query again (from the first page when it was edited).
 */
class RefreshListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;

    RefreshListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.refresh();
    }
}
