/*
 * Holds the settings for exporting documents as SQL: table and schema name, drop-table,
 * create-table and auto-primary-key flags, the SqlFormat, the selected document fields and a
 * column mapping per field name. A PropertyStore can supply and keep the scalar settings. toMap
 * and fromMap convert the whole object to plain maps and back, including the mappings and
 * selections.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.util.Pair;

import org.apache.commons.lang3.StringUtils;

import db.sqlnosql.SqlFormat;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.export.SqlColumnMapping;
import t3.utils.settings.PropertyStore;

public class SqlExportOptions {

    /**
     * Transient, so Java serialization skips it; toMap and fromMap carry it instead as name/type
     * pairs.
     */
    public transient List selectedFields;
    public String tableName;
    public String schemaName;
    public boolean useDropTableStmt;
    public boolean useCreateTableStmt;
    public boolean useAutoPrimaryKey;
    public SqlFormat sqlFormat;
    /**
     * Keyed by field name; final, so code holding the map returned by getFieldMappings sees later
     * changes.
     */
    public final Map fieldMappings;

    public SqlExportOptions() {
        selectedFields = new ArrayList();
        tableName = "table_name";
        schemaName = null;
        useDropTableStmt = true;
        useCreateTableStmt = true;
        useAutoPrimaryKey = false;
        sqlFormat = (SqlFormat) SqlFormat.availableExportFormats().get(0);
        fieldMappings = new HashMap();
    }

    /**
     * Starts from the same defaults as the no-argument constructor and then overrides them with
     * any values found in settings; null settings leave the defaults.
     */
    public SqlExportOptions(PropertyStore settings) {
        selectedFields = new ArrayList();
        tableName = "table_name";
        schemaName = null;
        useDropTableStmt = true;
        useCreateTableStmt = true;
        useAutoPrimaryKey = false;
        sqlFormat = (SqlFormat) SqlFormat.availableExportFormats().get(0);
        fieldMappings = new HashMap();
        applyProperties(settings);
    }

    public SqlFormat getSqlFormat() {
        // Falls back to the first available export format when sqlFormat has been set to null.
        return sqlFormat != null ? sqlFormat : (SqlFormat) SqlFormat.availableExportFormats().get(0);
    }

    /**
     * Looks up the mapping by field name and, if none exists, creates one from the field and
     * stores it, so repeated calls for the same name return the same instance.
     */
    public SqlColumnMapping getOrCreateColumnMapping(DocumentField field) {
        String name = field.getName();
        SqlColumnMapping mapping = (SqlColumnMapping) fieldMappings.get(name);
        if (mapping == null) {
            fieldMappings.put(name, mapping = new SqlColumnMapping(field));
        }

        return mapping;
    }

    /**
     * Both branches leave key mapped to mapping; an existing entry is overwritten.
     */
    public void putColumnMapping(String key, SqlColumnMapping mapping) {
        if (fieldMappings.containsKey(key)) {
            fieldMappings.replace(key, mapping);
        } else {
            fieldMappings.put(key, mapping);
        }
    }

    public Map getFieldMappings() {
        return fieldMappings;
    }

    /**
     * Clears first, so the list ends up holding exactly the given fields in their iteration order.
     */
    public void setSelectedFields(Collection fields) {
        selectedFields.clear();
        selectedFields.addAll(fields);
    }

    /**
     * Each getter receives the current value as its default, so a missing property keeps what the
     * constructor set.
     */
    private void applyProperties(PropertyStore properties) {
        if (properties != null) {
            tableName = properties.getProperty("tableName", tableName);
            useCreateTableStmt = properties.getBoolean("useCreateTableStmt", useCreateTableStmt);
            useDropTableStmt = properties.getBoolean("useDropTableStmt", useDropTableStmt);
            useAutoPrimaryKey = properties.getBoolean("useAutoPrimaryKey", useAutoPrimaryKey);
            int sqlFormatIndex = properties.getInteger("sqlFormatIndex", -1);
            if (sqlFormatIndex != -1) {
                // legacy index-based setting: clamp to the available formats and drop it
                sqlFormat = (SqlFormat) SqlFormat.availableExportFormats().get(Math.max(0, Math.min(SqlFormat.availableExportFormats().size() - 1, sqlFormatIndex)));
                // Removing the key stops later loads from this store from seeing the index.
                // Example with three formats: a stored index of 7 becomes 2 and -5 becomes 0.
                properties.remove("sqlFormatIndex");
            }

            // Read after the legacy index, so a named format wins when both are present; valueOf
            // throws IllegalArgumentException for an unknown name.
            String sqlFormatName = properties.getProperty("sqlFormat", null);
            if (!StringUtils.isBlank(sqlFormatName)) {
                sqlFormat = SqlFormat.valueOf(sqlFormatName);
            }

            schemaName = properties.getProperty("schemaName", schemaName);
        }
    }

    /**
     * Writes the scalar settings only; selected fields and field mappings are not stored here. A
     * null store is ignored.
     */
    public void storeProperties(PropertyStore properties) {
        if (properties != null) {
            properties.setProperty("tableName", tableName);
            properties.setProperty("useCreateTableStmt", useCreateTableStmt);
            properties.setProperty("useDropTableStmt", useDropTableStmt);
            properties.setProperty("useAutoPrimaryKey", useAutoPrimaryKey);
            properties.setProperty("sqlFormat", sqlFormat);
            properties.setProperty("schemaName", schemaName);
        }
    }

    /**
     * Builds a map of plain values. The format is stored by enum name, each column mapping goes
     * through its own toMap, and each selected field becomes a javafx Pair of field name and field
     * type name.
     */
    public Map toMap() {
        Map svoMap = new HashMap();
        svoMap.put("tableName", tableName);
        svoMap.put("useCreateTableStmt", useCreateTableStmt);
        svoMap.put("useDropTableStmt", useDropTableStmt);
        svoMap.put("useAutoPrimaryKey", useAutoPrimaryKey);
        svoMap.put("sqlFormat", sqlFormat.name());
        svoMap.put("schemaName", schemaName);
        Map mappings = new HashMap();
        Iterator entryIter = fieldMappings.entrySet().iterator();

        Map.Entry me;
        while (entryIter.hasNext()) {
            me = (Map.Entry) entryIter.next();
            mappings.put(me.getKey(), ((SqlColumnMapping) me.getValue()).toMap());
        }

        svoMap.put("fieldMappings", mappings);
        List selectedFieldList = new ArrayList();
        DocumentField field;
        // The loop body fetches the next field and the update clause then adds its pair, so each
        // field is added right after it is read.
        for (Iterator fieldIter = selectedFields.iterator(); fieldIter.hasNext(); selectedFieldList.add(new Pair(field.getName(), field.getFieldType().name()))) {
            field = (DocumentField) fieldIter.next();
        }

        svoMap.put("selectedFields", selectedFieldList);
        return svoMap;
    }

    /**
     * Inverse of toMap. The three flags are unboxed from Boolean, so a missing flag key throws
     * NullPointerException, as do missing fieldMappings or selectedFields lists. The values are
     * copied into a new default instance.
     */
    public static SqlExportOptions fromMap(Map svoMap) {
        String tableName = (String) svoMap.get("tableName");
        boolean useCreateTableStmt = ((Boolean) svoMap.get("useCreateTableStmt"));
        boolean useDropTableStmt = ((Boolean) svoMap.get("useDropTableStmt"));
        boolean useAutoPrimaryKey = ((Boolean) svoMap.get("useAutoPrimaryKey"));
        SqlFormat sqlFormat = SqlFormat.valueOf((String) svoMap.get("sqlFormat"));
        String schemaName = (String) svoMap.get("schemaName");
        Map mapped = (Map) svoMap.get("fieldMappings");
        Map fieldMappings = new HashMap();
        Iterator entryIter = mapped.entrySet().iterator();

        Map.Entry entry;
        while (entryIter.hasNext()) {
            entry = (Map.Entry) entryIter.next();
            fieldMappings.put(entry.getKey(), SqlColumnMapping.fromMap((Map) entry.getValue()));
        }


        List selectedFields = new ArrayList();
        Iterator fieldIter = ((List) svoMap.get("selectedFields")).iterator();

        while (fieldIter.hasNext()) {
            Pair fieldInfo = (Pair) fieldIter.next();
            selectedFields.add(new DocumentField((String) fieldInfo.getKey(), FieldType.valueOf((String) fieldInfo.getValue())));
        }

        SqlExportOptions options = new SqlExportOptions();
        options.tableName = tableName;
        options.useCreateTableStmt = useCreateTableStmt;
        options.useDropTableStmt = useDropTableStmt;
        options.useAutoPrimaryKey = useAutoPrimaryKey;
        options.sqlFormat = sqlFormat;
        options.schemaName = schemaName;
        options.fieldMappings.putAll(fieldMappings);
        options.selectedFields.addAll(selectedFields);
        return options;
    }

    /**
     * Selected fields count as equal when both lists have the same length and each position has
     * the same name and field type; no other field attributes are compared.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SqlExportOptions that = (SqlExportOptions) o;
        boolean sameSelections = true;
        if (selectedFields.size() == that.selectedFields.size()) {
            for (int i = 0; i < selectedFields.size(); ++i) {
                DocumentField field1 = (DocumentField) selectedFields.get(i);
                DocumentField field2 = (DocumentField) that.selectedFields.get(i);
                if (!field1.getName().equals(field2.getName()) || !Objects.equals(field1.getFieldType(), field2.getFieldType())) {
                    sameSelections = false;
                    break;
                }
            }
        } else {
            sameSelections = false;
        }

        return useDropTableStmt == that.useDropTableStmt &&
            useCreateTableStmt == that.useCreateTableStmt &&
            useAutoPrimaryKey == that.useAutoPrimaryKey &&
            sameSelections &&
            Objects.equals(tableName, that.tableName) &&
            Objects.equals(schemaName, that.schemaName) &&
            sqlFormat == that.sqlFormat &&
            Objects.equals(fieldMappings, that.fieldMappings);
    }

    @Override public int hashCode() {
        return Objects.hash(selectedFields, tableName, schemaName, useDropTableStmt, useCreateTableStmt, useAutoPrimaryKey, sqlFormat, fieldMappings);
    }
}
