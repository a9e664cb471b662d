package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the query history search with an empty filter.
 */
class SearchHistoryListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;

    SearchHistoryListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.openQueryDialog();
    }
}
