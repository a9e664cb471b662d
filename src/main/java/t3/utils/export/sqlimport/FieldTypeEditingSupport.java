/*
 * Combo-box cell editor for the field-type column. It offers every type in SqlUtils.allFieldTypes
 * and labels UNDEFINED as "Autodetect". A chosen type is written into the mapping, and then the
 * dialog's preview is refreshed and the dialog is marked dirty. The overrides link
 * ComboEditingSupport's generic hooks to the typed helpers.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.TableViewer;

import db.sqlnosql.SqlUtils;
import t3.utils.document.FieldType;
import t3.utils.widgets.ComboEditingSupport;

class FieldTypeEditingSupport extends ComboEditingSupport {

	final SqlImportTab dialog;
	
	FieldTypeEditingSupport(final SqlImportTab dlg, final TableViewer viewer) {
		super(viewer);
		dialog = dlg;
	}
	
	protected FieldType[] getFieldTypes() {
		return SqlUtils.allFieldTypes.toArray(new FieldType[0]);
	}

	protected String describeFieldType(final FieldType ft) {
		if (ft == FieldType.UNDEFINED) {
			return "Autodetect";
		}
		else {
			// This calls the parent's toDisplayString directly. Calling this class's override
			// would lead back into describeFieldType and recurse without end.
			return super.toDisplayString(ft);
		}
	}

	protected void setFieldType(final Object element, final FieldType value) {
		// canEdit already checks isEditable, but only EditableFieldMapping offers a setter. A
		// mapping of any other class is ignored here, with no refresh and no dirty mark.
		if (element instanceof EditableFieldMapping) {
			((EditableFieldMapping)element).setFieldType(value);
			dialog.refreshPreview();
			dialog.markDirty();
		}
	}

	protected FieldType getFieldType(final Object element) {
		return ((FieldMapping)element).getFieldType();
	}
	
	@Override
	protected boolean canEdit(final Object element) {
		return ((FieldMapping)element).isEditable();
	}
	
	@Override
	protected void setModelValue(final Object element, final Object value) {
		setFieldType(element, (FieldType)value);
	}

	@Override
	protected Object toValue(final Object element) {
		return getFieldType(element);
	}

	@Override
	protected String toDisplayString(Object element) {
		// Here the element is a combo entry, a FieldType, not a table row.
		return describeFieldType((FieldType)element);
	}

	@Override
	protected Object[] getValues() {
		return getFieldTypes();
	}
};
