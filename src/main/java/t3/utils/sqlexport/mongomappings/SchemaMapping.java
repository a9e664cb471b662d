package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.bson.BSONObject;
import org.bson.types.Binary;
import org.bson.types.Decimal128;

import t3.sqlnosql.tosql.SqlType;

/**
 * How the documents of a collection become rows of SQL tables: a root table with a column for each
 * field (the fields of embedded objects under their dotted path, with '_' for '.'), and a table for
 * each array, with a row for each element, the _id of its document and its position. Arrays inside
 * array elements are written as JSON. The tables and types are found by scanning sample documents.
 */
public class SchemaMapping {

    private static final String INDEX_COLUMN = "array_index";

    private final MappingTree mappingTree = new MappingTree();
    private final List<SchemaMappingListener> listeners = new CopyOnWriteArrayList<>();

    public MappingTree getMappingTree() {
        return mappingTree;
    }

    public TableMapping getRootTable() {
        return mappingTree.getTables().get(0);
    }

    public void addListener(SchemaMappingListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SchemaMappingListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners that tables or columns were edited.
     */
    public void fireChanged() {
        for (SchemaMappingListener listener : listeners) {
            listener.mappingChanged(this, mappingTree.getTables());
        }
    }

    // ------------------------------------------------------------------ scanning

    /**
     * The mapping that the sample documents suggest, with the root table named after the
     * collection.
     */
    public static SchemaMapping infer(String rootName, Iterable<? extends BSONObject> documents) {
        Map<String, Set<SqlType>> rootColumns = new LinkedHashMap<>();
        Map<String, Map<String, Set<SqlType>>> arrays = new LinkedHashMap<>();
        for (BSONObject document : documents) {
            scan(document, "", rootColumns, arrays);
        }

        SchemaMapping mapping = new SchemaMapping();
        String rootTableName = toColumnName(rootName);
        TableMapping root = new TableMapping(rootTableName, null);
        Set<String> names = new HashSet<>();
        for (Map.Entry<String, Set<SqlType>> column : rootColumns.entrySet()) {
            root.getColumns().add(new ColumnMapping(ColumnMapping.Source.FIELD, column.getKey(),
                    uniqueName(toColumnName(column.getKey()), names), resolve(column.getValue())));
        }
        mapping.mappingTree.getTables().add(root);

        SqlType keyType = rootColumns.containsKey("_id") ? resolve(rootColumns.get("_id")) : SqlType.TEXT;
        Set<String> tableNames = new HashSet<>();
        tableNames.add(rootTableName.toLowerCase());
        for (Map.Entry<String, Map<String, Set<SqlType>>> array : arrays.entrySet()) {
            TableMapping table = new TableMapping(uniqueName(rootTableName + "_" + toColumnName(array.getKey()), tableNames), array.getKey());
            Set<String> columnNames = new HashSet<>();
            table.getColumns().add(new ColumnMapping(ColumnMapping.Source.PARENT_KEY, "_id",
                    uniqueName(rootTableName + "_id", columnNames), keyType));
            table.getColumns().add(new ColumnMapping(ColumnMapping.Source.INDEX, "",
                    uniqueName(INDEX_COLUMN, columnNames), SqlType.INT32));
            for (Map.Entry<String, Set<SqlType>> column : array.getValue().entrySet()) {
                String name = column.getKey().isEmpty() ? "value" : toColumnName(column.getKey());
                table.getColumns().add(new ColumnMapping(ColumnMapping.Source.FIELD, column.getKey(),
                        uniqueName(name, columnNames), resolve(column.getValue())));
            }
            mapping.mappingTree.getTables().add(table);
        }
        return mapping;
    }

    /**
     * Records the type of each field of the object under its path; arrays, when given a map for
     * them, get the types of their elements' fields.
     */
    private static void scan(BSONObject object, String prefix, Map<String, Set<SqlType>> columns,
                             Map<String, Map<String, Set<SqlType>>> arrays) {
        for (String key : object.keySet()) {
            Object value = object.get(key);
            String path = prefix + key;
            if (value instanceof List && arrays != null) {
                Map<String, Set<SqlType>> elementColumns = arrays.computeIfAbsent(path, p -> new LinkedHashMap<>());
                for (Object element : (List<?>) value) {
                    if (element instanceof BSONObject && !(element instanceof List)) {
                        scan((BSONObject) element, "", elementColumns, null);
                    } else {
                        record(elementColumns, "", element);
                    }
                }
            } else if (value instanceof BSONObject && !(value instanceof List)) {
                scan((BSONObject) value, path + ".", columns, arrays);
            } else {
                record(columns, path, value);
            }
        }
    }

    private static void record(Map<String, Set<SqlType>> columns, String path, Object value) {
        Set<SqlType> types = columns.computeIfAbsent(path, p -> EnumSet.noneOf(SqlType.class));
        SqlType type = typeOf(value);
        if (type != null) {
            types.add(type);
        }
    }

    /**
     * The column type of a value; null for null.
     */
    static SqlType typeOf(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return SqlType.BOOL;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return SqlType.INT32;
        }
        if (value instanceof Long) {
            return SqlType.INT64;
        }
        if (value instanceof Number || value instanceof Decimal128) {
            return SqlType.DOUBLE;
        }
        if (value instanceof Date) {
            return SqlType.TIMESTAMP;
        }
        if (value instanceof Binary || value instanceof byte[]) {
            return SqlType.BYTES;
        }
        if (value instanceof BSONObject || value instanceof Collection) {
            return SqlType.JSON;
        }
        return SqlType.TEXT;
    }

    /**
     * The one type seen; INT64 for both integer types, DOUBLE for integers and doubles, TEXT for
     * any other mix and for a field seen only as null.
     */
    static SqlType resolve(Set<SqlType> types) {
        if (types.size() == 1) {
            return types.iterator().next();
        }
        if (!types.isEmpty() && EnumSet.of(SqlType.INT32, SqlType.INT64).containsAll(types)) {
            return SqlType.INT64;
        }
        if (!types.isEmpty() && EnumSet.of(SqlType.INT32, SqlType.INT64, SqlType.DOUBLE).containsAll(types)) {
            return SqlType.DOUBLE;
        }
        return SqlType.TEXT;
    }

    private static String toColumnName(String path) {
        return path.replace('.', '_');
    }

    private static String uniqueName(String name, Set<String> taken) {
        String result = name;
        for (int i = 1; taken.contains(result.toLowerCase()); i++) {
            result = name + "_" + i;
        }
        taken.add(result.toLowerCase());
        return result;
    }

    // ------------------------------------------------------------------ rows

    /**
     * The rows a document gives the table, each with the values of the included columns in their
     * order, as read from the document (not yet converted to the column types).
     */
    public static List<List<Object>> rowsOf(TableMapping table, BSONObject document) {
        List<ColumnMapping> columns = table.getIncludedColumns();
        List<List<Object>> rows = new ArrayList<>();
        if (table.isRoot()) {
            List<Object> row = new ArrayList<>();
            for (ColumnMapping column : columns) {
                row.add(valueAt(document, column.getPath()));
            }
            rows.add(row);
            return rows;
        }
        Object array = valueAt(document, table.getArrayPath());
        if (!(array instanceof List)) {
            return rows;
        }
        List<?> elements = (List<?>) array;
        for (int i = 0; i < elements.size(); i++) {
            Object element = elements.get(i);
            List<Object> row = new ArrayList<>();
            for (ColumnMapping column : columns) {
                switch (column.getSource()) {
                    case PARENT_KEY:
                        row.add(document.get("_id"));
                        break;
                    case INDEX:
                        row.add(i);
                        break;
                    default:
                        if (column.getPath().isEmpty()) {
                            row.add(element instanceof BSONObject && !(element instanceof List) ? null : element);
                        } else {
                            row.add(element instanceof BSONObject && !(element instanceof List)
                                    ? valueAt((BSONObject) element, column.getPath()) : null);
                        }
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The value at the dotted path through embedded objects, or null.
     */
    static Object valueAt(BSONObject object, String path) {
        Object current = object;
        for (String name : path.split("\\.")) {
            if (!(current instanceof BSONObject) || current instanceof List) {
                return null;
            }
            current = ((BSONObject) current).get(name);
        }
        return current;
    }

    // ------------------------------------------------------------------ saving

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("tables", mappingTree.getTables().stream().map(TableMapping::toMap).collect(Collectors.toList()));
        return map;
    }

    public static SchemaMapping fromMap(Map<String, Object> map) {
        SchemaMapping mapping = new SchemaMapping();
        for (Map<String, Object> table : (List<Map<String, Object>>) map.get("tables")) {
            mapping.mappingTree.getTables().add(TableMapping.fromMap(table));
        }
        return mapping;
    }
}
