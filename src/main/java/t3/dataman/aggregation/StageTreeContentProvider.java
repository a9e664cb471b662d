/*
 * Feeds a JFace tree with stages as roots and each stage's lines as their children. Only an
 * Object[] input produces roots; any other input gives an empty tree. hasChildren is true only for
 * a StageEntry with at least one line, so the tree has two levels, and getParent returns null, so
 * no element reports a parent.
 */
package t3.dataman.aggregation;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class StageTreeContentProvider implements ITreeContentProvider {

    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof Object[]) {
            return (Object[]) inputElement;
        } else {
            return new Object[0];
        }
    }

    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof StageEntry) {
            StageEntry stage = (StageEntry) parentElement;
            return stage.getLines().toArray();
        }

        return new Object[0];
    }

    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return ((element instanceof StageEntry) && (((StageEntry) element).getLines().size() > 0));
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
