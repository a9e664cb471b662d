package t3.utils.export.sqlimport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.sqlnosql.data.Column;
import t3.sqlnosql.data.Table2;
import t3.utils.document.FieldType;

/**
 * Builds the column mappings of a table: each column becomes a field of its own name with the
 * type detected from its values, unless a saved mapping of that column says otherwise.
 */
public final class FieldMappings {

	private FieldMappings() {
	}

	public static FieldMappingModel fromTable(Table2 table) {
		return fromTable(table, null);
	}

	/**
	 * @param savedMappings maps of {@link FieldMapping#toMap()}; those of columns the table no
	 *            longer has are dropped
	 */
	public static FieldMappingModel fromTable(Table2 table, List savedMappings) {
		List primaryKey = table.getPrimaryKeyColumns();
		List<FieldMapping> rows = new ArrayList<>();
		for (Object o : table.getColumns()) {
			Column column = (Column) o;
			String name = column.getColumnName();
			Map saved = findSaved(savedMappings, name);
			String fieldName = saved != null ? (String) saved.get("fieldName") : name;
			FieldType type = saved != null ? FieldType.valueOf((String) saved.get("fieldType")) : FieldType.UNDEFINED;
			boolean selected = saved == null || Boolean.TRUE.equals(saved.get("selected"));
			rows.add(new EditableFieldMapping(name, column.getSqlType(), primaryKey.contains(name), fieldName, type,
					selected));
		}
		return new FieldMappingModel(rows);
	}

	private static Map findSaved(List savedMappings, String columnName) {
		if (savedMappings != null) {
			for (Object o : savedMappings) {
				if (columnName.equals(((Map) o).get("columnName"))) {
					return (Map) o;
				}
			}
		}
		return null;
	}
}
