/*
 * Lets the parent-column cell of a join-condition row be edited through a read-only drop-down of
 * the key columns of the parent dataset's table, looked up through its table identifier. The
 * option list is rebuilt from the metadata source each time an editor is created and kept in a
 * field that getValue and setValue then index into. A ParentComboListener writes a choice into the
 * condition as soon as it is picked. Editing is allowed only while the model's manual flag is
 * false.
 */
package t3.dataman.migration;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;

import t3.utils.migration.JoinCondition;

class ParentColumnEditingSupport extends EditingSupport {

    /**
     * Holds the options from the last getCellEditor call; JFace asks for the editor before calling
     * getValue, so the field is filled by then.
     */
    private List editorOptions;

    final RelationEditor owner;
    final RelationContext context;

    ParentColumnEditingSupport(RelationEditor owner, ColumnViewer viewer, RelationContext context) {
        super(viewer);

        this.owner = owner;
        this.context = context;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        this.editorOptions = this.context.metadata.getKeys(owner.model.parent.getTableIdentifier());

        ComboBoxCellEditor cellEditor = new ComboBoxCellEditor(owner.conditionsViewer.getTable(), (String[]) editorOptions.toArray(new String[0]), SWT.READ_ONLY);
        cellEditor.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION | ComboBoxCellEditor.DROP_DOWN_ON_KEY_ACTIVATION);

        CCombo cc = (CCombo) cellEditor.getControl();
        cc.addSelectionListener(new ParentComboListener(this, element, cc));

        return cellEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        // Can not edit when "manual" checkbox is not selected
        return !owner.model.manual;
    }

    @Override
    protected Object getValue(Object element) {
        JoinCondition condition = (JoinCondition) element;

        int index = editorOptions.indexOf(condition.getParentColumn());
        // A null or unlisted column gives index -1, which is shown as the first option: with
        // options [id, code], a null column opens on id.
        return Math.max(index, 0);
    }

    @Override
    protected void setValue(Object element, Object value) {
        int index = (Integer) value;

        // ComboBoxCellEditor reports -1 when nothing is selected; any index outside the options
        // leaves the condition unchanged.
        if (index < 0 || index >= this.editorOptions.size()) {
            return;
        }

        String option = (String) this.editorOptions.get(index);
        ((JoinCondition) element).setParentColumn(option);

        owner.updateControls(owner.model);
    }
}
