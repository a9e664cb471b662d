/*
 * Feeds the mapping table a flat list: a Collection input becomes an array of its elements in
 * iteration order, any other input, null included, gives no rows, and no element reports children
 * or a parent.
 */
package t3.utils.export.fields;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class FieldContentProvider implements ITreeContentProvider {
    final ColumnMappingPanel owner;

    FieldContentProvider(ColumnMappingPanel exportDialog1) {
        owner = exportDialog1;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof Collection) {
            Collection entries = (Collection) inputElement;
            // Copies the elements on each call, so the viewer sees the collection's contents as
            // they are at refresh time.
            return entries.toArray();
        } else
            return new Object[0];
    }

    @Override
    public Object[] getChildren(Object o) {
        return new Object[0];
    }

    @Override
    public Object getParent(Object o) {
        return null;
    }

    @Override
    public boolean hasChildren(Object o) {
        return false;
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object o, Object o1) {
    }
}
