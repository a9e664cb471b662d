/*
 * Labels the source-field column with each entry's display text, the same text the ascending and
 * descending sorts compare; any other element gets empty text.
 */
package t3.utils.export.fields;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class SourceNameLabelProvider extends ColumnLabelProvider {
    final ColumnMappingPanel owner;

    SourceNameLabelProvider(ColumnMappingPanel exportDialog1) {
        owner = exportDialog1;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof ColumnEntry) {
            ColumnEntry entry = (ColumnEntry) element;
            return entry.getDisplayText();
        } else
            return "";
    }
}
