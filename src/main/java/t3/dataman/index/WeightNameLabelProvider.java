/*
 * Shows the name of each weight's field in the weights table; rows that do not hold a field show
 * an empty cell.
 */
package t3.dataman.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.document.DocumentField;

/**
 * The field column of the text index weights table.
 */
class WeightNameLabelProvider extends ColumnLabelProvider {

    final IndexEditor owner;

    WeightNameLabelProvider(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return element instanceof DocumentField ? ((DocumentField) element).getName() : "";
    }
}
