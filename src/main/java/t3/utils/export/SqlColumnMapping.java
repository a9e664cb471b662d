package t3.utils.export;

import java.util.ArrayList;
import java.util.AbstractMap;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import t3.sqlnosql.tosql.SqlType;
import t3.utils.document.ArrayField2;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.schema.FieldStats;

/**
 * The SQL column that a document field is exported to: its name and its type.
 */
public class SqlColumnMapping {

    public String name;
    public SqlType type;

    private SqlColumnMapping(String name, SqlType type) {
        this.name = name;
        this.type = type;
    }

    /**
     * The column for the field: named after its path (dots become underscores), with the SQL type
     * of the value type seen most often in the scanned documents, or of the field's own type when
     * it was not scanned.
     */
    public SqlColumnMapping(DocumentField field) {
        this(field.getPath().replace('.', '_'), sqlTypeOf(field));
    }

    private static SqlType sqlTypeOf(DocumentField field) {
        for (Map.Entry<FieldType, Long> entry : countedTypes(field)) {
            if (entry.getKey() != FieldType.NULL && entry.getKey() != FieldType.UNDEFINED) {
                return sqlTypeOf(entry.getKey());
            }
        }
        return sqlTypeOf(field.getFieldType());
    }

    static SqlType sqlTypeOf(FieldType type) {
        if (type == null) {
            return SqlType.TEXT;
        }
        switch (type) {
            case NUMBER: return SqlType.DOUBLE;
            case NUMBER_INT: return SqlType.INT32;
            case NUMBER_LONG: return SqlType.INT64;
            case BOOLEAN: return SqlType.BOOL;
            case DATE:
            case TIMESTAMP: return SqlType.TIMESTAMP;
            case BINARY: return SqlType.BYTES;
            case OBJECT:
            case DOCUMENT:
            case ARRAY:
            case ARRAY_DOCUMENT: return SqlType.JSON;
            default: return SqlType.TEXT;
        }
    }

    /**
     * The value types of a scanned field with how often each was seen, most frequent first.
     */
    private static List<Map.Entry<FieldType, Long>> countedTypes(DocumentField field) {
        List<Map.Entry<FieldType, Long>> result = new ArrayList<>();
        if (field instanceof ArrayField2) {
            FieldStats stats = ((ArrayField2) field).getAttachment(FieldStats.class, FieldStats::new);
            result.addAll(stats.counts.entrySet());
            result.sort(Comparator.comparing((Map.Entry<FieldType, Long> e) -> e.getValue()).reversed());
        }
        return result;
    }

    /**
     * The value types of a scanned field by name with their counts, most frequent first; empty when
     * the field was not scanned.
     */
    public static List<Map.Entry<String, Long>> getWeightedTypes(DocumentField field) {
        List<Map.Entry<String, Long>> result = new ArrayList<>();
        for (Map.Entry<FieldType, Long> entry : countedTypes(field)) {
            result.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey().toString(), entry.getValue()));
        }
        return result;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("name", name);
        map.put("type", type.name());
        return map;
    }

    public static SqlColumnMapping fromMap(Map map) {
        return new SqlColumnMapping((String) map.get("name"), SqlType.valueOf((String) map.get("type")));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SqlColumnMapping that = (SqlColumnMapping) o;
        return Objects.equals(name, that.name) && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }
}
