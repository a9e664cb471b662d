package t3.utils.export.sqlimport;

import t3.sqlnosql.data.SqlType2;
import t3.utils.document.FieldType;

/**
 * A column mapping that the user edits in the field table of the SQL import tab.
 */
public class EditableFieldMapping extends FieldMapping {

	public EditableFieldMapping(String columnName, SqlType2 sqlType, boolean primaryKey, String fieldName,
			FieldType fieldType, boolean selected) {
		super(columnName, sqlType, primaryKey, fieldName, fieldType, selected);
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
