/*
 * Captures one foreign key from a JDBC-level ForeignKey: its name, its two tables, and the column
 * names on each side. Each column name is matched against the real column names of its table, and
 * a name that differs only in case takes the table's own spelling. This lets the stored columns
 * line up with column lists read elsewhere. Equality and hashing both use all five fields, so two
 * instances are equal only when name, tables and resolved columns all match.
 */
package t3.utils.migration;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.pmw.tinylog.Logger;

import db.sqlnosql.TableIdentifier;
import t3.sqlnosql.jdbc.ForeignKey;

class ForeignKeyInfo implements ForeignKey {
    private final String name;
    private final TableIdentifier table;
    private final TableIdentifier referencedTable;
    private final List<String> columns;
    private final List<String> referencedColumns;

    public ForeignKeyInfo(ForeignKey fk, List<String> tableColumns, List<String> referencedTableColumns) {
        this.name = fk.getName();
        this.table = fk.getPrimaryTable();
        this.referencedTable = fk.getForeignTable();
        // Primary columns are resolved against tableColumns and foreign columns against
        // referencedTableColumns; each resolved list keeps the input order and length.
        this.columns = resolveColumns(fk.getPrimaryColumns(), tableColumns, fk.getPrimaryTable());
        this.referencedColumns = resolveColumns(fk.getForeignColumns(), referencedTableColumns, fk.getForeignTable());
    }

    @Override
    public TableIdentifier getPrimaryTable() {
        return this.table;
    }

    @Override
    public List<String> getPrimaryColumns() {
        return this.columns;
    }

    @Override
    public TableIdentifier getForeignTable() {
        return this.referencedTable;
    }

    @Override
    public List<String> getForeignColumns() {
        return this.referencedColumns;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object o) {
        // The getClass comparison means an instance of a subclass never equals a ForeignKeyInfo,
        // even with identical fields.
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            ForeignKeyInfo that = (ForeignKeyInfo)o;
            return (new EqualsBuilder()).append(this.name, that.name).append(this.table, that.table).append(this.referencedTable, that.referencedTable).append(this.columns, that.columns).append(this.referencedColumns, that.referencedColumns).isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal instances always produce the same hash.
        return (new HashCodeBuilder(17, 37)).append(this.name).append(this.table).append(this.referencedTable).append(this.columns).append(this.referencedColumns).toHashCode();
    }

    /**
     * Example: expected ["CUSTOMER_ID"] with actual ["id", "customer_id"] has no exact match, so
     * the case-insensitive search returns "customer_id".
     */
    private static List<String> resolveColumns(List<String> expectedColumns, List<String> actualColumns, TableIdentifier table) {
        return (List)expectedColumns.stream().map(e -> {
            if (actualColumns.contains(e)) {
                return e;
            } else {
                // If several actual names match ignoring case, the first one in actualColumns
                // order wins.
                Optional<String> column = actualColumns.stream().filter((candidate) -> candidate.equalsIgnoreCase(e)).findFirst();
                // An unmatched name is logged and kept as given, so the result always has exactly
                // one entry per expected column.
                if (!column.isPresent()) {
                    Logger.error(String.format("Foreign key includes column %s in table %s, but such column is not found in the table itself!", e, table));
                    return e;
                } else {
                    return (String)column.get();
                }
            }
        }).collect(Collectors.toList());
    }
}
