package t3.utils.migration;

import java.util.Objects;

/**
 * A column of a dataset: the dataset's name and the column's name.
 */
public final class FieldKey {
    private final String table;
    private final String column;

    public FieldKey(String table, String column) {
        this.table = Objects.requireNonNull(table);
        this.column = Objects.requireNonNull(column);
    }

    /**
     * The name of the dataset the column belongs to.
     */
    public String getTable() {
        return table;
    }

    public String getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FieldKey)) return false;
        FieldKey that = (FieldKey) o;
        return table.equals(that.table) && column.equals(that.column);
    }

    @Override
    public int hashCode() {
        return Objects.hash(table, column);
    }

    @Override
    public String toString() {
        return table + "." + column;
    }
}
