/*
 * Shows the row's SQL type through toString, or an empty cell when the mapping has no SQL type.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.sqlnosql.data.SqlType2;

public class FieldValueLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object o) {
		FieldMapping td = (FieldMapping)o;
		SqlType2 val = td.getSqlType();
		return val != null ? val.toString() : "";
	}
}
