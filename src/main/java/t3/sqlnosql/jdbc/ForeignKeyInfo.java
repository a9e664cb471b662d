/*
 * A foreign key assembled from the column rows that share one ForeignKeyKey. Its column lists are
 * rebuilt on each call from the stored rows, in the order given; readForeignKeys sorts that order
 * by sequence number.
 */
package t3.sqlnosql.jdbc;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import db.sqlnosql.TableIdentifier;

class ForeignKeyInfo implements ForeignKey {
    private final ForeignKeyKey key;
    private final List<ForeignKeyColumn> columns;
    final Table2 table;

    public ForeignKeyInfo(Table2 table, ForeignKeyKey key, List columns) {
        this.table = table;
        this.key = key;
        this.columns = columns;
    }

    @Override
    public TableIdentifier getPrimaryTable() {
        // Builds a new TableIdentifier on each call, from the key's normalized catalog and schema
        // and its raw table name.
        return new TableIdentifier(key.pkCatalog, key.pkSchema, key.pkTable);
    }

    @Override
    public List getPrimaryColumns() {
        // Index i here pairs with index i of getForeignColumns, since both lists map the same
        // ordered rows.
        return (List) this.columns.stream().map(ForeignKeyColumn::getPkColumn).collect(Collectors.toList());
    }

    @Override
    public TableIdentifier getForeignTable() {
        return new TableIdentifier(key.fkCatalog, key.fkSchema, key.fkTable);
    }

    @Override
    public List getForeignColumns() {
        return (List) this.columns.stream().map(ForeignKeyColumn::getFkColumn).collect(Collectors.toList());
    }

    @Override
    public String getName() {
        return key.name;
    }

    /**
     * Needs an equal key and an equal column list in the same order; table is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ForeignKeyInfo that = (ForeignKeyInfo) o;

        return new EqualsBuilder()
                .append(key, that.key)
                .append(columns, that.columns)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(key)
                .append(columns)
                .toHashCode();
    }
}
