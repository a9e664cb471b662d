/*
 * Models a table as an insertion-ordered set of uniquely named columns plus an optional primary
 * key. The key may be set only once and must name existing columns. The getters return new lists,
 * so callers cannot change the table through them.
 */
package t3.sqlnosql.data;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class Table2 {
    final private String name;

    final private Map columnsByName = new LinkedHashMap();
    private List primaryKeyColumns = null;

    public Table2(String name) {
        this.name = name;
    }

    final public void addColumn(String columnName, SqlType2 sqlType, String typeHint, int scale) {
        Preconditions.checkNotNull(columnName);
        // A duplicate name is rejected instead of replacing the earlier column, which keeps both
        // the map and the column order stable.
        if (columnsByName.containsKey(columnName)) {
            throw new IllegalArgumentException("A column with name `" + columnName + "` was already added.");
        }
        columnsByName.put(columnName, new Column(columnName, sqlType, typeHint, scale));
    }

    final public Optional findColumn(String columnName) {
        Preconditions.checkNotNull(columnName);
        return Optional.ofNullable(columnsByName.get(columnName));
    }

    final public String getName() {
        return name;
    }

    final public List getColumns() {
        return new ArrayList(columnsByName.values());
    }

    public List getPrimaryKeyColumns() {
        // When no key has been set, the result is an empty list, so callers need not test for
        // null.
        if (primaryKeyColumns == null) {
            return Collections.emptyList();
        }
        return new ArrayList(primaryKeyColumns);
    }

    public void setPrimaryKey(List pkColumnNames) {
        // Every name is validated before assignment, so a bad name leaves the table without a key,
        // and a later valid call can still succeed.
        if (primaryKeyColumns != null) {
            throw new IllegalArgumentException("A primary key has already been set.");
        }
        for (String colName : (List<String>) pkColumnNames) {
            if (!columnsByName.containsKey(colName)) {
                throw new IllegalArgumentException("A column named `" + colName + "` does not exist.");
            }
        }
        this.primaryKeyColumns = new ArrayList(pkColumnNames);
    }
}
