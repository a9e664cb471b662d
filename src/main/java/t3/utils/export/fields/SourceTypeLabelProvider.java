package t3.utils.export.fields;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Shows the value type most often seen for the field of a column entry, with its count.
 */
class SourceTypeLabelProvider extends ColumnLabelProvider {

    final ColumnMappingPanel owner;

    SourceTypeLabelProvider(ColumnMappingPanel owner) {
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
