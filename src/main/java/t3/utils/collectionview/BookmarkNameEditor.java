/*
 * Table cell editing support that lets only Bookmark rows have their name edited: other elements
 * cannot be edited, read as an empty string and ignore writes. Each accepted edit renames the
 * bookmark, saves the store and refreshes that row in the viewer.
 */
package t3.utils.collectionview;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.widgets.TextEditingSupport;

/**
 * A cell editor to edit query bookmarks.
 * This is used to edit the name of the query.
 *
 */
public class BookmarkNameEditor extends TextEditingSupport {

    /**
     * Static, so each newly constructed editor replaces the store used by every instance.
     */
    private static BookmarkStore manager;

    BookmarkNameEditor(TableViewer queryTableViewer, BookmarkStore manager) {
        super(queryTableViewer);
        BookmarkNameEditor.manager = manager;
    }

    @Override
    protected boolean canEdit(Object element) {
        return isBookmark(element);
    }

    @Override
    protected Object getValue(Object element) {
        if (!isBookmark(element))
            return "";
        Bookmark bm = (Bookmark) element;
        return bm.getName();
    }

    @Override
    protected void setValue(Object element, Object value) {
        if (!isBookmark(element))
            return;
        Bookmark bookmark = (Bookmark) element;
        // String.valueOf turns a null value into the text "null".
        bookmark.setName(String.valueOf(value));
        manager.saveBookmarks();
        getViewer().update(element, null);
    }

    private boolean isBookmark(Object e) {
        return e instanceof Bookmark;
    }

}
