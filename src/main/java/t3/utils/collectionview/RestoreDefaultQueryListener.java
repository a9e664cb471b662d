package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Puts the default query of the panel's collection back into the query inputs.
 */
class RestoreDefaultQueryListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;

    RestoreDefaultQueryListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.restoreDefaultQuery();
    }
}
