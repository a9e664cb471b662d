package t3.compare.dialog;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.compare.model.FieldSpec;

/**
 * Shows how a row of the compare fields is found (its "Match on" column).
 */
class CompareMatchLabelProvider extends ColumnLabelProvider {
    final CompareDialog dialog;

    CompareMatchLabelProvider(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getText(Object element) {
        FieldSpec field = (FieldSpec) element;
        return field.fieldType == null ? "" : field.fieldType.getLabel();
    }
}
