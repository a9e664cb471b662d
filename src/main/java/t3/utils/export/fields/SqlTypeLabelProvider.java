/*
 * Label provider showing a ColumnEntry's SQL type as the native type name for the owner panel's
 * sqlFormat, and empty text for other elements.
 */
package t3.utils.export.fields;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class SqlTypeLabelProvider extends ColumnLabelProvider {

    final ColumnMappingPanel owner;

    SqlTypeLabelProvider(ColumnMappingPanel owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof ColumnEntry) {
            return ((ColumnEntry) element).getSqlTypeName();
        }
        return "";
    }

}
