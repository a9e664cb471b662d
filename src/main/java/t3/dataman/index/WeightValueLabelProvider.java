/*
 * Shows each weight as text through String.valueOf, so a weight of 10 shows "10" and a null value
 * shows "null"; rows that hold no field stay empty.
 */
package t3.dataman.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.document.DocumentField;

/**
 * The weight column of the text index weights table.
 */
class WeightValueLabelProvider extends ColumnLabelProvider {

    final IndexEditor owner;

    WeightValueLabelProvider(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return element instanceof DocumentField ? String.valueOf(((DocumentField) element).getValue()) : "";
    }
}
