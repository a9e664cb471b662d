/*
 * Opens the bookmark manager dialog over the panel's shell when its control is selected. If the
 * user confirms with a bookmark chosen, it focuses the query box, updates the bookmark icon and
 * applies that bookmark as the query.
 */
package t3.utils.collectionview;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BookmarkChooserListener extends SelectionAdapter {

    final PanelOwner owner;

    BookmarkChooserListener(PanelOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        BookmarkManagerDialog dialog =
                new BookmarkManagerDialog(owner.panel.getShell(), CollectionViewQueryPanel.bookmarks);
        if (dialog.open() == Window.OK) {
            Bookmark selected = dialog.getSelectedBookmark();
            if (selected != null) {
                owner.panel.queryBox.setFocus();
                owner.panel.updateBookmarkIcon(selected);
                owner.panel.applyQuery(selected);
            }
        }
        // Runs whether the dialog was confirmed, cancelled or closed with nothing chosen,
        // re-applying whatever query state the panel builds at that point.
        owner.panel.applyQuery(owner.panel.buildQueryState());
    }
}
