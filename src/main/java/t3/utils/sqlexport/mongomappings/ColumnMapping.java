package t3.utils.sqlexport.mongomappings;

import java.util.HashMap;
import java.util.Map;

import t3.sqlnosql.tosql.SqlType;

/**
 * A column of a table of the mapping: where its value comes from (a dotted path in the row's
 * source object, the key of the parent document, or the position in the array), its name and its
 * SQL type; an excluded column is not written.
 */
public class ColumnMapping {

    /**
     * Where the value of a column comes from.
     */
    public enum Source {
        /** The value at the path in the document or array element; the empty path is the element itself. */
        FIELD,
        /** The _id of the document that holds the array. */
        PARENT_KEY,
        /** The position of the element in its array, from 0. */
        INDEX
    }

    private final Source source;
    private final String path;
    private String name;
    private SqlType type;
    private boolean included = true;

    public ColumnMapping(Source source, String path, String name, SqlType type) {
        this.source = source;
        this.path = path;
        this.name = name;
        this.type = type;
    }

    public Source getSource() {
        return source;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SqlType getType() {
        return type;
    }

    public void setType(SqlType type) {
        this.type = type;
    }

    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("source", source.name());
        map.put("path", path);
        map.put("name", name);
        map.put("type", type.name());
        map.put("included", included);
        return map;
    }

    public static ColumnMapping fromMap(Map<String, Object> map) {
        ColumnMapping column = new ColumnMapping(Source.valueOf((String) map.get("source")), (String) map.get("path"),
                (String) map.get("name"), SqlType.valueOf((String) map.get("type")));
        column.setIncluded((Boolean) map.get("included"));
        return column;
    }
}
