/*
 * Labels the SQL column name column with each entry's column name and gives empty text to any
 * element that is not an entry.
 */
package t3.utils.export.fields;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class SqlNameLabelProvider extends ColumnLabelProvider {
    final ColumnMappingPanel owner;

    SqlNameLabelProvider(ColumnMappingPanel exportDialog1) {
        this.owner = exportDialog1;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof ColumnEntry) {
            return ((ColumnEntry) element).getColumnName();
        } else
            return "";
    }
}
