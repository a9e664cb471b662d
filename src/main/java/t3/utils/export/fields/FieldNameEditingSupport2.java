/*
 * Cell editing for the names of custom rows in the field selection list. Opening an editor locks
 * the panel and attaches a FieldEditorListener that covers cancellation. Committing a value either
 * removes the row, rejects a name held by another row, or renames the row and adds it to the
 * panel's entries. The commit path ends by publishing the ticked names and unlocking the panel, as
 * the cancel path does.
 */
package t3.utils.export.fields;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.fieldchooser.DialogUtils;

class FieldNameEditingSupport2 extends EditingSupport {

    final FieldSelectionPanel panel;
    final Composite composite;

    FieldNameEditingSupport2(FieldSelectionPanel panel, ColumnViewer viewer, Composite composite) {
        super(viewer);
        this.panel = panel;
        this.composite = composite;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // The lock set here is released in setValue or in FieldEditorListener.cancelEditor,
        // whichever ends the edit.
        panel.locked = true;
        panel.updateButtonStates();
        FieldNameCellEditor editor = new FieldNameCellEditor(panel, panel.table.getTable());
        editor.addListener(new FieldEditorListener(this, element));
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        if (element instanceof ExportField) {
            // Only custom rows can be renamed; any other element is read-only.
            return ((ExportField) element).isCustom();
        }
        return false;
    }

    @Override
    protected Object getValue(Object element) {
        if (element instanceof ExportField) {
            return ((ExportField) element).getFieldName();
        }
        return null;
    }

    @Override
    protected void setValue(Object element, Object value) {
        if (!(element instanceof ExportField)) {
            return;
        }
        // Committing a null or empty name removes the row from the viewer.
        if (Strings.isNullOrEmpty((String) value)) {
            // Remove
            panel.table.remove(element);
        } else {
            boolean nameAlreadyExists = false;
            // Verify name conflict
            ExportField namedElement = (ExportField) panel.entries.stream()
                    .filter(field -> field.fieldName.equals(value))
                    .findFirst().orElse(null);
            if (namedElement != null) {
                nameAlreadyExists = true;
                // A clash with a different row shows a message and drops the edited row from the
                // viewer; if the match is the edited row itself, nothing is renamed.
                if (!namedElement.equals(element)) {
                    DialogUtils.showMessage(composite.getShell(), 
                            "A field with that name already exists",
                            "A field with that name already exists.");
                    panel.table.remove(element);
                }
            }
            if (!nameAlreadyExists) {
                ExportField exportField = (ExportField) element;
                // A row not yet in entries is appended here, so a new custom row joins entries
                // when it first receives a non-empty name no other entry holds.
                if (!panel.entries.contains(exportField)) {
                    panel.entries.add(exportField);
                }
                exportField.setFieldName(value.toString());
                panel.table.update(element, null);
                // A renamed row is shown ticked in the viewer.
                panel.table.setChecked(element, true);
            }
        }
        panel.onChange.accept(ExportField.getCheckedNames(panel.entries));
        panel.locked = false;
        panel.updateButtonStates();
    }

}
