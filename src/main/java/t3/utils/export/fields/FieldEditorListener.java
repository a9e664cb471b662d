/*
 * Handles cancellation of the cell editor opened for one ExportField: a row whose name is still
 * null or empty is dropped from the viewer, the ticked names are republished, and the panel is
 * unlocked before its buttons are updated.
 */
package t3.utils.export.fields;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ICellEditorListener;

class FieldEditorListener implements ICellEditorListener {

    final FieldNameEditingSupport2 parent;
    final Object element;

    FieldEditorListener(FieldNameEditingSupport2 parent, Object element) {
        this.parent = parent;
        this.element = element;
    }

    @Override
    public void applyEditorValue() {
    }

    @Override
    public void cancelEditor() {
        if (Strings.isNullOrEmpty(((ExportField) element).fieldName)) {
            // Only the viewer row is removed; the panel's entries list is not changed here.
            parent.panel.table.remove(element);
        }
        parent.panel.onChange.accept(ExportField.getCheckedNames(parent.panel.entries));
        parent.panel.locked = false;
        parent.panel.updateButtonStates();
    }

    @Override
    public void editorValueChanged(boolean oldValidState, boolean newValidState) {
    }

}
