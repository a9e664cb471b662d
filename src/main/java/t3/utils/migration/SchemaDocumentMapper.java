package t3.utils.migration;

import java.util.List;

import db.sqlnosql.SqlUtils;
import db.sqlnosql.TableIdentifier;
import t3.utils.document.FieldType;
import t3.utils.mapping.ColumnValue;
import t3.utils.mapping.ObjectNode;

/**
 * Builds a {@link JobSource} object from a root {@link TableIdentifier} table. Obtains data type information of a
 * table and translates it to document field types using {@link SqlUtils}.
 */
public final class SchemaDocumentMapper {

    private final MetadataCache schema;

    public SchemaDocumentMapper(MetadataCache schema) {
        this.schema = schema;
    }

    /**
     * Builds a {@link JobSource} object for the root table, with a field for each of its columns.
     */
    public JobSource buildTable(TableIdentifier root) {
        JobSource result = new JobSource(new Dataset(root.getCatalog(), root.getSchema(), root.getTable()));
        addFieldsWithId(result.getFieldSelection(), result.getRowSource().getLink().getDataset(), true);
        return result;
    }

    public void addFields(ObjectNode selection, Dataset source) {
        addFieldsWithId(selection, source, false);
    }

    /**
     * idField is true only for the root table. An _id is derived from the primary keys unless a
     * column is already named _id.
     */
    private void addFieldsWithId(ObjectNode selection, Dataset source, boolean idField) {
        final List<String> columnNames = schema.getColumnNamesOf(source.getTableIdentifier());

        // Primary key
        if (idField && !columnNames.contains("_id")) {
            List<String> keys = this.schema.getKeys(source.getTableIdentifier());
            // A table without keys gets no _id. A single key maps straight to _id, while composite
            // keys become a sub-selection with one field per key column.
            if (keys.size() == 1) {
                selection.addChild("_id", buildField(source, keys.get(0)));
            } else if (keys.size() > 1) {
                // Multiple keys, add all wrapped into an object
                ObjectNode sub = new ObjectNode();
                for (String key : keys) {
                    // Names are made unique only among the sub-selection's own fields.
                    String name = NameUtils.toUniqueName(key, sub.getChildNames());
                    sub.addChild(name, buildField(source, key));
                }
                selection.addChild("_id", sub);
            }
        }

        // Remaining fields
        for (String columnName : columnNames) {
            // Key columns appear here a second time as ordinary fields. Example: with _id taken, a
            // column "_id.x" would become "_id_x", and columns "a.b" then "a_b" become "a_b" and
            // "a_b_1".
            String fieldName = NameUtils.toUniqueName(columnName, selection.getChildNames());
            selection.addChild(fieldName, buildField(source, columnName));
        }
    }

    private ColumnValue buildField(Dataset source, String columnName) {
        FieldType fieldType = SqlUtils.toFieldType(
                schema.getColumns2(source)
                        .stream()
                        .filter(c -> c.getColumnName().equals(columnName))
                        .findFirst()
                        .orElse(null),
                SqlUtils.scalarFieldTypes);

        return new ColumnValue(new FieldKey(source.getName(), columnName), fieldType);
    }

}
