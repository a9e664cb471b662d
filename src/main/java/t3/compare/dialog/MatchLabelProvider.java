package t3.compare.dialog;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.compare.model.FieldSpec;

/**
 * Shows the path of a row of the match fields.
 */
class MatchLabelProvider extends ColumnLabelProvider {
    final CompareDialog dialog;

    MatchLabelProvider(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getText(Object element) {
        FieldSpec field = (FieldSpec) element;
        return field.fieldName == null ? "" : field.fieldName;
    }
}
