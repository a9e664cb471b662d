/*
 * Immutable, serializable value naming a table by an optional catalog and schema plus a required
 * table name. Equality and hashing use all three parts.
 */
package db.sqlnosql;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class TableIdentifier implements Serializable {


    private final String catalog;
    private final String schema;
    private final String table;

    public TableIdentifier(String catalog, String schema, String table) {
        // Only the table name is required; catalog and schema may be null.
        Preconditions.checkNotNull(table);
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
    }

    /**
     * Trims each part and turns blank parts into null. A blank table name therefore makes the new
     * instance's constructor throw NullPointerException.
     */
    public TableIdentifier trimmed() {
        return new TableIdentifier(StringUtils.trimToNull(catalog), StringUtils.trimToNull(schema), StringUtils.trimToNull(table));
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    /**
     * Skips null parts, e.g. (null, "dbo", "users") gives "dbo.users" and (null, null, "users")
     * gives "users".
     */
    public String toDottedString() {
        String prefix = SqlUtils.joinNames(getCatalog(), getSchema());
        return prefix == null ? getTable() : prefix + "." + getTable();
    }

    /**
     * Null and empty parts differ, so (null, "dbo", "t") does not equal ("", "dbo", "t") unless
     * both are trimmed first.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TableIdentifier that = (TableIdentifier) o;
        return new EqualsBuilder()
                .append(catalog, that.catalog)
                .append(schema, that.schema)
                .append(table, that.table)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(catalog)
                .append(schema)
                .append(table)
                .toHashCode();
    }

}
