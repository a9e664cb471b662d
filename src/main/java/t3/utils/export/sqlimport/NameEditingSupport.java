/*
 * Text cell editor for the target field name. It reads getFieldName, and for editable mappings it
 * writes the typed name back, then refreshes the dialog's preview and marks the dialog dirty.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.widgets.TextEditingSupport;

class NameEditingSupport extends TextEditingSupport {

	final SqlImportTab dialog;
	
	NameEditingSupport(final SqlImportTab dlg, final TableViewer viewer) {
		super(viewer);
		dialog = dlg;
	}
	
	@Override
	protected Object getValue(final Object element) {
		return ((FieldMapping)element).getFieldName();
	}

	@Override
	protected void setValue(final Object element, final Object value) {
		// Besides the isEditable gate in canEdit, the element must be an EditableFieldMapping
		// before the cast. Other mappings keep their name unchanged.
		if (element instanceof EditableFieldMapping) {
			((EditableFieldMapping)element).setFieldName((String)value);
			dialog.refreshPreview();
			dialog.markDirty();
		}
	}
	
	@Override
	protected boolean canEdit(final Object element) {
		return ((FieldMapping)element).isEditable();
	}
}
