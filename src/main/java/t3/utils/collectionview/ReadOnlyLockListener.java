package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Locks or unlocks the tab against changes to documents.
 */
class ReadOnlyLockListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;

    ReadOnlyLockListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.onLockToggled();
    }
}
