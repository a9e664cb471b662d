/*
 * Labels value cells from the connection's custom properties by row key, with an "(enter a value)"
 * placeholder for named rows whose value is blank.
 */
package t3.sqlnosql.connection;

import org.apache.commons.lang3.StringUtils;

import t3.utils.table.ColumnLabelProvider2;

class PropertyValueLabelProvider extends ColumnLabelProvider2 {
	final SqlConnectionDialog dialog;

	PropertyValueLabelProvider(SqlConnectionDialog dialog2) {
		super();
		dialog = dialog2;
	}

	@Override
	public String getText(Object element) {
		String s = StringUtils.trimToEmpty((String) dialog.connection.getCustomProperties().get(element));
		// The empty trailing row stays blank instead of showing the placeholder.
		if (((String) element).length() != 0 && s.length() == 0)
			s = "(enter a value)";
		return s;
	}

	@Override
	public String getToolTipText(Object element) {
		return (String) dialog.connection.getCustomProperties().get(element);
	}
}
