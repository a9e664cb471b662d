/*
 * Flat content provider for the field viewer: a Collection input yields its elements as an array,
 * any other input yields none, and no element has children or a parent, so the tree shows a single
 * level.
 */
package t3.utils.export.fields;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class FieldTreeContentProvider implements ITreeContentProvider {

    final FieldSelectionPanel panel;

    FieldTreeContentProvider(FieldSelectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof Collection) {
            // Array order follows the collection's iteration order, which for a list is its index
            // order.
            return ((Collection) inputElement).toArray();
        }
        return new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return false;
    }

}
