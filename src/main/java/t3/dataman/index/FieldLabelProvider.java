package t3.dataman.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.document.DocumentField;

/**
 * The name column of the indexed fields table: the path of the field.
 */
class FieldLabelProvider extends ColumnLabelProvider {

    final IndexEditor owner;

    FieldLabelProvider(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return element instanceof DocumentField ? ((DocumentField) element).getName() : "";
    }
}
