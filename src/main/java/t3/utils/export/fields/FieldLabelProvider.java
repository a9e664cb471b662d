/*
 * Label provider for the field list that shows a row's name, suffixed with " (custom field)" for
 * user-added rows, and empty text otherwise.
 */
package t3.utils.export.fields;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class FieldLabelProvider extends ColumnLabelProvider {

    final FieldSelectionPanel panel;

    FieldLabelProvider(FieldSelectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof ExportField) {
            return ((ExportField) element).getDisplayText();
        }
        return "";
    }

}
