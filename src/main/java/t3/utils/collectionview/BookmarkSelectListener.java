/*
 * Applies one fixed bookmark, given at construction, when its menu entry is selected: focuses the
 * panel's query box, updates the bookmark icon to that bookmark, then applies it as the query.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BookmarkSelectListener extends SelectionAdapter {

    final PanelOwner owner;
    final Bookmark bookmark;

    BookmarkSelectListener(PanelOwner owner, Bookmark bookmark) {
        this.owner = owner;
        this.bookmark = bookmark;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.panel.queryBox.setFocus();
        owner.panel.updateBookmarkIcon(bookmark);
        owner.panel.applyQuery(bookmark);
    }
}
