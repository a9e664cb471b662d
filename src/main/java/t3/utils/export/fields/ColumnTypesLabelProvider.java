/*
 * Label provider that shows, for a ColumnEntry row, its first weighted data type with its count,
 * and empty text for any other element.
 */
package t3.utils.export.fields;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ColumnTypesLabelProvider extends ColumnLabelProvider {

    final ColumnMappingPanel owner;

    ColumnTypesLabelProvider(ColumnMappingPanel owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof ColumnEntry) {
            return ((ColumnEntry) element).getTypeSummary();
        }
        return "";
    }

}
