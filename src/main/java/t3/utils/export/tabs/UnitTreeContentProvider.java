/*
 * Content provider that reads the tree input as a list of top-level rows and asks each
 * ExportTreeNode for its children.
 */
package t3.utils.export.tabs;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Class used by the export tree viewer to find elements and children
 */
class UnitTreeContentProvider implements ITreeContentProvider {

    final ExportUnitsTab owner;

    UnitTreeContentProvider(ExportUnitsTab owner) {
        this.owner = owner;
    }

    public Object[] getElements(Object inputElement) {
        // The input must be a List, or the cast throws a ClassCastException.
        return ((List) inputElement).toArray();
    }

    public Object[] getChildren(Object parentElement) {
        List<ExportTreeNode> result = ((ExportTreeNode) parentElement).getChildren();
        // A null child list becomes an empty array, which the viewer treats as having no children.
        if (result == null)
            return new Object[0];
        else
            return result.toArray();
    }

    public Object getParent(Object element) {
        // Returning null means the viewer cannot work out any node's parent.
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return ((ExportTreeNode) element).hasChildren();
    }
}
