package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A table of the mapping: the root table has a row for each document; an array table has a row
 * for each element of the array at its path in the document.
 */
public class TableMapping {

    private String name;
    private final String arrayPath;
    private final List<ColumnMapping> columns = new ArrayList<>();

    /**
     * @param arrayPath the dotted path of the array whose elements are the rows; null for the root
     *                  table
     */
    public TableMapping(String name, String arrayPath) {
        this.name = name;
        this.arrayPath = arrayPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArrayPath() {
        return arrayPath;
    }

    public boolean isRoot() {
        return arrayPath == null;
    }

    public List<ColumnMapping> getColumns() {
        return columns;
    }

    /**
     * The columns that are written, in their order.
     */
    public List<ColumnMapping> getIncludedColumns() {
        return columns.stream().filter(ColumnMapping::isIncluded).collect(Collectors.toList());
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("arrayPath", arrayPath);
        map.put("columns", columns.stream().map(ColumnMapping::toMap).collect(Collectors.toList()));
        return map;
    }

    public static TableMapping fromMap(Map<String, Object> map) {
        TableMapping table = new TableMapping((String) map.get("name"), (String) map.get("arrayPath"));
        for (Map<String, Object> column : (List<Map<String, Object>>) map.get("columns")) {
            table.columns.add(ColumnMapping.fromMap(column));
        }
        return table;
    }
}
