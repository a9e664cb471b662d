package t3.utils.migration;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import db.sqlnosql.TableIdentifier;

/**
 * A table read by a migration unit, under a name unique within the unit (the same table may be read
 * twice under two names).
 */
public final class Dataset {
    private final String catalog;
    private final String schema;
    private final String table;
    private final String name;

    /**
     * The dataset is named after its table.
     */
    public Dataset(String catalog, String schema, String table) {
        this(catalog, schema, table, table);
    }

    public Dataset(String catalog, String schema, String table, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = Objects.requireNonNull(table);
        this.name = Objects.requireNonNull(name);
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTableName() {
        return table;
    }

    public String getName() {
        return name;
    }

    public TableIdentifier getTableIdentifier() {
        return new TableIdentifier(catalog, schema, table);
    }

    /**
     * The qualified table name, followed by the dataset name when that differs from the table's.
     */
    public String getDisplayName() {
        String dotted = getTableIdentifier().toDottedString();
        return name.equals(table) ? dotted : dotted + " (" + name + ")";
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("catalog", catalog);
        map.put("schema", schema);
        map.put("table", table);
        map.put("name", name);
        return map;
    }

    public static Dataset fromMap(Map<String, Object> map) {
        return new Dataset((String) map.get("catalog"), (String) map.get("schema"), (String) map.get("table"), (String) map.get("name"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Dataset)) return false;
        Dataset that = (Dataset) o;
        return Objects.equals(catalog, that.catalog) && Objects.equals(schema, that.schema) && table.equals(that.table) && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(catalog, schema, table, name);
    }

    @Override
    public String toString() {
        return name;
    }
}
