/*
 * Supplies the Projection column text for the bookmark dialog, returning an empty string for any
 * element that is not a Bookmark.
 */
package t3.utils.collectionview;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ProjectionLabelProvider extends ColumnLabelProvider {

	final BookmarkManagerDialog dialog;
	
	ProjectionLabelProvider(BookmarkManagerDialog dialog) {
		this.dialog = dialog;
	}

    @Override
    public String getText(Object element) {
        if (!(element instanceof Bookmark)) {
            return "";
        }
        return ((Bookmark)element).getProjection();
    }

}
