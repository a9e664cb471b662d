package t3.dataman.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.document.DocumentField;
import t3.utils.index.IndexInfo;

/**
 * The index type column of the indexed fields table: 1 shows as ascending, -1 as descending, any
 * other key value (hashed, text, 2dsphere ...) as itself.
 */
class IndexTypeLabelProvider extends ColumnLabelProvider {

    final IndexEditor owner;

    IndexTypeLabelProvider(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return element instanceof DocumentField ? typeOf(((DocumentField) element).getValue()) : "";
    }

    /** The index type name of a key value. */
    static String typeOf(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue() < 0 ? IndexInfo.DESCENDING : IndexInfo.ASCENDING;
        }
        return String.valueOf(value);
    }
}
