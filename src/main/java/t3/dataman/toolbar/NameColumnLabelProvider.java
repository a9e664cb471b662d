/*
 * Supplies the name column's text and icon: GridFS files show their name, and any other element
 * shows empty text.
 */
package t3.dataman.toolbar;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gridfs.GridFsFile;

/**
 * Name column label provider for the GridFS files list.
 */
class NameColumnLabelProvider extends ColumnLabelProvider {

    final GridFsTab owner;

    NameColumnLabelProvider(GridFsTab owner) {

        this.owner = owner;
    }

    @Override
    public String getText(Object element) {

        if (element instanceof GridFsFile) {

            GridFsFile file = (GridFsFile) element;

            return file.getName();
        }
        else {

            return "";
        }
    }

    /**
     * Every row gets the tab's shared file image, whatever the element.
     */
    @Override
    public Image getImage(Object element) {

        return owner.fileImage;
    }
}
