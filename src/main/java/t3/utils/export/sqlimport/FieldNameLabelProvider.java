/*
 * Shows each row's column name and marks primary keys. A primary-key column named id shows as "*
 * id" and gets a "PRIMARY KEY" tooltip. Other rows get the default tooltip.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class FieldNameLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object o) {
		FieldMapping td = (FieldMapping)o;
		if (td.isPrimaryKey()) {
			return "* " + td.getColumnName();
		}
		else {
			return td.getColumnName();
		}
	}

	@Override
	public String getToolTipText(Object o) {
		if (((FieldMapping)o).isPrimaryKey()) {
			return "PRIMARY KEY";
		}
		else {
			return super.getToolTipText(o);
		}		
	}
}
