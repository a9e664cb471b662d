/*
 * Lets the user choose a row's FieldType2 from a read-only combo. Combo item i stands for
 * types.get(i), so getValue and setValue convert between the row's type and a combo index. N_A is
 * left out of the list, so it can never be chosen here.
 */
package t3.compare.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;

import app.utils.docsview.FocusableTableViewer;
import t3.compare.model.FieldSpec;
import t3.compare.model.FieldType2;

/**
 * In-place choice of how a compare or ignored field is found (its "Match on" column).
 */
class MatchOnEditingSupport extends EditingSupport {
    private final FocusableTableViewer viewer;
    /**
     * Enum declaration order without N_A; this order sets the combo's item order and indices.
     */
    private final List<FieldType2> types = new ArrayList<>();
    private ComboBoxCellEditor editor;

    MatchOnEditingSupport(FocusableTableViewer viewer) {
        super(viewer);
        this.viewer = viewer;
        for (FieldType2 type : FieldType2.values()) {
            if (type != FieldType2.N_A) {
                types.add(type);
            }
        }
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        if (editor == null) {
            String[] labels = new String[types.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = types.get(i).getLabel();
            }
            // Read-only, so only the listed labels can be chosen; the editor is created on first
            // use and shared by every row.
            editor = new ComboBoxCellEditor(viewer.getTable(), labels, SWT.READ_ONLY);
        }
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof FieldSpec;
    }

    @Override
    protected Object getValue(Object element) {
        // indexOf returns -1 for N_A or a null type, and this is raised to 0, so such a row opens
        // showing the first type in the list.
        return Math.max(0, types.indexOf(((FieldSpec) element).fieldType));
    }

    @Override
    protected void setValue(Object element, Object value) {
        int index = (Integer) value;
        // An index outside the list, such as -1 when the combo has no selection, leaves the row's
        // type unchanged.
        if (index >= 0 && index < types.size()) {
            ((FieldSpec) element).fieldType = types.get(index);
            viewer.update(element, null);
        }
    }
}
