/*
 * Labels name cells with the trimmed key, and shows an "(enter a name)" placeholder for blank keys
 * such as the trailing new-property row; the tooltip shows the untrimmed key.
 */
package t3.sqlnosql.connection;

import org.apache.commons.lang3.StringUtils;

import t3.utils.table.ColumnLabelProvider2;

class PropertyNameLabelProvider extends ColumnLabelProvider2 {
	@Override
	public String getText(Object element) {
		String s = StringUtils.trimToEmpty((String) element);
		if (s.length() == 0)
			s = "(enter a name)";
		return s;
	}

	@Override
	public String getToolTipText(Object element) {
		return (String) element;
	}
}
