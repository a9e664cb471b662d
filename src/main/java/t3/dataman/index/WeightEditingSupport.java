package t3.dataman.index;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.document.DocumentField;
import t3.utils.widgets.TextEditingSupport;

/**
 * Edits the weight of a text index field; text that is not a whole number leaves the weight as
 * it was.
 */
class WeightEditingSupport extends TextEditingSupport {

    WeightEditingSupport(TableViewer viewer) {
        super(viewer);
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof DocumentField;
    }

    @Override
    protected Object getValue(Object element) {
        return String.valueOf(((DocumentField) element).getValue());
    }

    @Override
    protected void setValue(Object element, Object value) {
        try {
            ((DocumentField) element).setValue(Integer.parseInt(String.valueOf(value).trim()));
            getViewer().update(element, null);
        } catch (NumberFormatException e) {
            // not a weight: the old value stays
        }
    }
}
