package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ICheckStateProvider;

/**
 * Supplies check-box state for the field-mapping table. Each row element is cast to FieldMapping,
 * checked when the mapping is selected and grayed when it is not editable.
 */
class FieldCheckStateProvider implements ICheckStateProvider {

	final SqlImportTab dialog;
	
	FieldCheckStateProvider(final SqlImportTab dlg) {
		dialog = dlg;
	}
	
	@Override
	public boolean isChecked(final Object element) {
		return ((FieldMapping)element).isSelected();
	}
	
	@Override
	public boolean isGrayed(final Object element) {
		return !((FieldMapping)element).isEditable();
	}	
};
