/*
 * Watches the field-name cell editor; on cancel it removes the row if it still has no name, as
 * with a custom row added and never named, then clears the panel's editing flag and refreshes the
 * buttons.
 */
package t3.utils.export.fields;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ICellEditorListener;

class FieldNameEditorListener implements ICellEditorListener {
    final Object element;
    final FieldNameEditingSupport owner;

    FieldNameEditorListener(FieldNameEditingSupport _owner, Object element1) {
        owner = _owner;
        element = element1;
    }

    public void applyEditorValue() {
    }

    public void cancelEditor() {
        if (Strings.isNullOrEmpty(((ColumnEntry) element).getFieldName())) {
            owner.owner.viewer.remove(element);
        }
        owner.owner.editing = false;
        owner.owner.updateButtonStates();
    }

    public void editorValueChanged(boolean b, boolean b1) {
    }
}
