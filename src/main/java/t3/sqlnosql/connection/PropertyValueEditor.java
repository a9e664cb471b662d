/*
 * Edits the value of the property whose key is the row element, and stores the entered text
 * unchanged under that key.
 */
package t3.sqlnosql.connection;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.utils.table.EditingSupport2;

class PropertyValueEditor implements EditingSupport2 {
	final SqlConnectionDialog dialog;

	PropertyValueEditor(SqlConnectionDialog dialog2) {
		dialog = dialog2;
	}

	@Override
	public CellEditor createCellEditor(Object element, Composite composite) {
		return new ThemedTextCellEditor(composite);
	}

	@Override
	public boolean canEdit(Object element) {
		// The trailing empty row has no key yet, so its value cell stays read-only until a name is
		// entered.
		return ((String) element).length() != 0;
	}

	@Override
	public Object getValue(Object element) {
		// A missing or null value is edited as an empty string, and stored values appear trimmed.
		return StringUtils.trimToEmpty((String) dialog.connection.getCustomProperties().get(element));
	}

	@Override
	public void setValue(Object element, Object value) {
		final String key = value.toString();
		dialog.connection.getCustomProperties().put((String) element, key);
		dialog.refreshPropertyRow((String) element, dialog.propertyValueColumn);
	}
}
