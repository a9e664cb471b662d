/*
 * Handles the Clear Bookmarks menu item. It empties the shared store, which also rewrites the
 * settings file, then reloads the dialog's table and updates the Use button for the now-empty
 * selection.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearBookmarksListener extends SelectionAdapter {

	final TableMenuListener menuListener;
	
	ClearBookmarksListener(TableMenuListener menuListener) {
		this.menuListener = menuListener;
	}
	
    @Override
    public void widgetSelected(SelectionEvent e) {
    	BookmarkManagerDialog.store.clearBookmarks();
        menuListener.dialog.viewer.setInput(BookmarkManagerDialog.store.getBookmarks());
        menuListener.dialog.viewer.refresh(true,true);
        menuListener.dialog.selectionChanged();
    }

}
