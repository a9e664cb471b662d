package t3.utils.collectionview;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * An edit of the sort box makes the bookmark star show that the query is no longer the bookmarked one.
 */
class SortModifyListener implements ModifyListener {
    final CollectionViewQueryPanel owner;

    SortModifyListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        owner.updateBookmarkIcon(null);
    }
}
