/*
 * Captures one row of a JDBC imported-keys or exported-keys result, which is one column pair of a
 * foreign key. Table2.readForeignKeys groups these rows by toKey, so the rows of one constraint
 * end up in one ForeignKeyInfo. Each group is then ordered by getSequenceNumber.
 */
package t3.sqlnosql.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import app.utils.StringUtils3;

final class ForeignKeyColumn {
    private final String pkCatalog;
    private final String pkSchema;
    private final String pkTable;
    private final String pkColumn;
    private final String fkCatalog;
    private final String fkSchema;
    private final String fkTable;
    private final String fkColumn;
    /**
     * KEY_SEQ, the 1-based position of this column pair within a multi-column key.
     */
    private final int sequenceNumber;
    private final int updateRule;
    private final int deleteRule;
    private final String fkName;
    private final String pkName;
    private final int deferrability;
    /**
     * The table whose metadata call produced this row; it is passed on to the key but takes no
     * part in equals or hashCode.
     */
    final Table2 table;

    public ForeignKeyColumn(Table2 table, ResultSet results) throws SQLException {
        this.table = table;
        pkCatalog = results.getString("PKTABLE_CAT");
        pkSchema = results.getString("PKTABLE_SCHEM");
        pkTable = results.getString("PKTABLE_NAME");
        pkColumn = results.getString("PKCOLUMN_NAME");
        fkCatalog = results.getString("FKTABLE_CAT");
        fkSchema = results.getString("FKTABLE_SCHEM");
        fkTable = results.getString("FKTABLE_NAME");
        fkColumn = results.getString("FKCOLUMN_NAME");
        sequenceNumber = results.getInt("KEY_SEQ");
        updateRule = results.getInt("UPDATE_RULE");
        deleteRule = results.getInt("DELETE_RULE");
        fkName = results.getString("FK_NAME");
        pkName = results.getString("PK_NAME");
        deferrability = results.getInt("DEFERRABILITY");
    }

    /**
     * Catalog, schema and key-name getters pass their value through StringUtils3.normalize, while
     * table and column names are returned raw; toKey uses these getters, so grouping compares the
     * normalized values.
     */
    public String getPkCatalog() {
        return StringUtils3.normalize(pkCatalog);
    }

    public String getPkSchema() {
        return StringUtils3.normalize(pkSchema);
    }

    public String getPkTable() {
        return pkTable;
    }

    public String getPkColumn() {
        return pkColumn;
    }

    public String getFkCatalog() {
        return StringUtils3.normalize(fkCatalog);
    }

    public String getFkSchema() {
        return StringUtils3.normalize(fkSchema);
    }

    public String getFkTable() {
        return fkTable;
    }

    public String getFkColumn() {
        return fkColumn;
    }

    public String getPkName() {
        return StringUtils3.normalize(pkName);
    }

    public String getFkName() {
        return StringUtils3.normalize(fkName);
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Leaves out the column names, the sequence number and the update, delete and deferrability
     * rules, so the rows of one constraint give equal keys; e.g. a two-column key with KEY_SEQ 1
     * and 2 yields two equal keys and one group.
     */
    public ForeignKeyKey toKey() {
        return new ForeignKeyKey(table, getPkCatalog(), getPkSchema(), getPkTable(), getFkCatalog(), getFkSchema(), getFkTable(), getPkName(), getFkName());
    }

    /**
     * Compares the raw stored strings and all four integer fields rather than the normalized
     * getters, and ignores table; hashCode uses the same fields, so the two stay consistent.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ForeignKeyColumn that = (ForeignKeyColumn) o;

        return new EqualsBuilder()
                .append(sequenceNumber, that.sequenceNumber)
                .append(updateRule, that.updateRule)
                .append(deleteRule, that.deleteRule)
                .append(deferrability, that.deferrability)
                .append(pkCatalog, that.pkCatalog)
                .append(pkSchema, that.pkSchema)
                .append(pkTable, that.pkTable)
                .append(pkColumn, that.pkColumn)
                .append(fkCatalog, that.fkCatalog)
                .append(fkSchema, that.fkSchema)
                .append(fkTable, that.fkTable)
                .append(fkColumn, that.fkColumn)
                .append(fkName, that.fkName)
                .append(pkName, that.pkName)
                .isEquals();
    }

    @Override public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(pkCatalog)
                .append(pkSchema)
                .append(pkTable)
                .append(pkColumn)
                .append(fkCatalog)
                .append(fkSchema)
                .append(fkTable)
                .append(fkColumn)
                .append(sequenceNumber)
                .append(updateRule)
                .append(deleteRule)
                .append(fkName)
                .append(pkName)
                .append(deferrability)
                .toHashCode();
    }
}
