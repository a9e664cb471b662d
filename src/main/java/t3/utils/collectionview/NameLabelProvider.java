/*
 * Supplies the Name column text for the bookmark dialog, returning an empty string for any element
 * that is not a Bookmark.
 */
package t3.utils.collectionview;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class NameLabelProvider extends ColumnLabelProvider {

	final BookmarkManagerDialog dialog;
	
	NameLabelProvider(BookmarkManagerDialog dialog) {
		this.dialog = dialog;
	}

    @Override
    public String getText(Object element) {
        if (!(element instanceof Bookmark)) {
            return "";
        }
        return ((Bookmark)element).getName();
    }

}
