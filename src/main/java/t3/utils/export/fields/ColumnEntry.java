/*
 * Holds one row of a column-mapping table: a document field, a flag marking it as user-added, a
 * tick state that starts true, and an SQL column mapping built from the field when the row is
 * created. Label providers and editing supports read the row through its getters, and the setters
 * write edits straight into the field or the mapping. SQL type text is rendered with the owning
 * panel's sqlFormat.
 */
package t3.utils.export.fields;

import t3.sqlnosql.tosql.SqlType;
import app.utils.StringUtils3;
import t3.utils.document.DocumentField;
import t3.utils.export.SqlColumnMapping;

class ColumnEntry {

    final ColumnMappingPanel owner;
    DocumentField field;
    boolean custom;
    boolean checked;
    SqlColumnMapping mapping;

    public ColumnEntry(ColumnMappingPanel owner, DocumentField field) {
        this(owner, field, false);
    }

    public ColumnEntry(ColumnMappingPanel owner, DocumentField field, boolean custom) {
        this.owner = owner;
        this.field = field;
        // The mapping is built once here, and setFieldName only calls field.setName, leaving
        // mapping.name untouched.
        this.mapping = new SqlColumnMapping(field);
        this.custom = custom;
        this.checked = true;
    }

    public String getDisplayText() {
        return field.getName() + (custom ? " (custom field)" : "");
    }

    public String getFieldName() {
        return field.getName();
    }

    public String getTypeSummary() {
        // Takes only the first entry of the weighted type list and renders it as its key followed
        // by its formatted value in parentheses; an empty list gives "[No Data]".
        return SqlColumnMapping.getWeightedTypes(field).stream()
                .findFirst()
                .map(e -> e.getKey() + " (" + StringUtils3.formatNumber(e.getValue()) + ")")
                .orElse("[No Data]");
    }

    public String getColumnName() {
        return mapping.name;
    }

    public String getSqlTypeName() {
        return mapping.type.toNativeSqlType(owner.sqlFormat);
    }

    public boolean isCustom() {
        return custom;
    }

    public void setFieldName(String fieldName) {
        this.field.setName(fieldName);
    }

    public void setColumnName(String columnName) {
        this.mapping.name = columnName;
    }

    public void setSqlTypeByName(String typeName) {
        // SqlType.valueOf throws IllegalArgumentException for a name that is not an enum constant,
        // and the type is then left unchanged.
        this.mapping.type = SqlType.valueOf(typeName);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
