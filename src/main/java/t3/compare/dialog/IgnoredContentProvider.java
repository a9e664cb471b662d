package t3.compare.dialog;

import org.eclipse.jface.viewers.IStructuredContentProvider;

import t3.compare.core.FieldList;

/**
 * Gives the ignored fields table the fields of its list, in order.
 */
class IgnoredContentProvider implements IStructuredContentProvider {
    final CompareDialog dialog;

    IgnoredContentProvider(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Object[] getElements(Object input) {
        return input instanceof FieldList ? ((FieldList) input).toArray() : new Object[0];
    }
}
