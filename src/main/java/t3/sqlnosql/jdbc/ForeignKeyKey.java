/*
 * Grouping key for foreign key rows. It names one constraint by the primary and foreign table
 * locations plus the key names, so rows that differ only in column or sequence compare equal. It
 * is the map key in Table2.readForeignKeys, where equals and hashCode decide which rows form one
 * ForeignKeyInfo.
 */
package t3.sqlnosql.jdbc;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

final class ForeignKeyKey {
    final String pkCatalog;
    final String pkSchema;
    final String pkTable;
    final String fkCatalog;
    final String fkSchema;
    final String fkTable;
    private final String pkName;
    /**
     * Holds the value passed as fkName; ForeignKeyInfo.getName returns it.
     */
    final String name;
    final Table2 table;

    public ForeignKeyKey(Table2 table, String pkCatalog, String pkSchema, String pkTable, String fkCatalog, String fkSchema, String fkTable, String pkName, String fkName) {
        this.table = table;
        this.pkCatalog = pkCatalog;
        this.pkSchema = pkSchema;
        this.pkTable = pkTable;
        this.fkCatalog = fkCatalog;
        this.fkSchema = fkSchema;
        this.fkTable = fkTable;
        this.pkName = pkName;
        this.name = fkName;
    }

    /**
     * table is left out of equality and hashing, so keys compare on the catalog, schema, table and
     * name fields only; a null field equals a null field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ForeignKeyKey that = (ForeignKeyKey) o;

        return new EqualsBuilder()
                .append(pkCatalog, that.pkCatalog)
                .append(pkSchema, that.pkSchema)
                .append(pkTable, that.pkTable)
                .append(fkCatalog, that.fkCatalog)
                .append(fkSchema, that.fkSchema)
                .append(fkTable, that.fkTable)
                .append(pkName, that.pkName)
                .append(name, that.name)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(pkCatalog)
                .append(pkSchema)
                .append(pkTable)
                .append(fkCatalog)
                .append(fkSchema)
                .append(fkTable)
                .append(pkName)
                .append(name)
                .toHashCode();
    }
}
