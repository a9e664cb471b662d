package t3.utils.collectionview;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * An edit of the projection box makes the bookmark star show that the query is no longer the bookmarked one.
 */
class ProjectionModifyListener implements ModifyListener {
    final CollectionViewQueryPanel owner;

    ProjectionModifyListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        owner.updateBookmarkIcon(null);
    }
}
