/*
 * Edits a property's name in place. Each table row is the property key itself, so committing an
 * edit renames, adds or removes a map entry.
 */
package t3.sqlnosql.connection;

import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.utils.table.EditingSupport2;

class PropertyNameEditor implements EditingSupport2 {
	final SqlConnectionDialog dialog;

	PropertyNameEditor(SqlConnectionDialog dialog2) {
		dialog = dialog2;
	}

	@Override
	public CellEditor createCellEditor(Object element, Composite composite) {
		return new ThemedTextCellEditor(composite);
	}

	@Override
	public boolean canEdit(Object element) {
		return true;
	}

	@Override
	public Object getValue(Object element) {
		return element;
	}

	@Override
	public void setValue(Object element, Object value) {
		final String key = value.toString();
		final Map props = dialog.connection.getCustomProperties();
		// A blank name deletes the property. Otherwise the value moves from the old key to the new
		// one, so renaming "ssl" to "useSsl" keeps its value. On the trailing empty row the old
		// key has no entry, so a new key is added with no value.
		if (key.trim().isEmpty())
			props.remove(element);
		else
			props.put(key, props.remove(element));
		dialog.refreshPropertyRow(key, dialog.propertyValueColumn);
	}
}
