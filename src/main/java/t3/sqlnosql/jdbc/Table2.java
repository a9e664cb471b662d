/*
 * Holds one row of JDBC table metadata and reads more about that table on demand through the
 * database's DatabaseMetaData. readTable builds a detached t3.sqlnosql.data.Table2 with ordered
 * columns and its primary key. getImportedKeys and getExportedKeys return foreign keys assembled
 * from per-column rows. Every lookup passes the normalized catalog and schema and the raw table
 * name.
 */
package t3.sqlnosql.jdbc;

import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.pmw.tinylog.Logger;

import db.sqlnosql.DatabaseException;
import app.utils.Keyed;
import app.utils.StringUtils3;

public class Table2 implements Keyed {
    private final String catalog;
    private final String schemaName;
    private final String name;
    private final String type;
    final JdbcDatabase database;

    Table2(JdbcDatabase database, ResultSet results) throws SQLException {
        this.database = database;
        this.catalog = results.getString("TABLE_CAT");
        this.schemaName = results.getString("TABLE_SCHEM");
        this.name = results.getString("TABLE_NAME");
        this.type = results.getString("TABLE_TYPE");
    }

    public String getCatalog() {
        return StringUtils3.normalize(catalog);
    }

    public String getSchema() {
        return StringUtils3.normalize(schemaName);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public JdbcDatabase getDatabase() {
        return database;
    }

    public t3.sqlnosql.data.Table2 readTable() {
        // Checked up front because every metadata call in this method goes through
        // database.metaData.
        if (database.metaData == null)
            throw new DatabaseException("null database metadata");

        String tableName = getName();

        t3.sqlnosql.data.Table2 detachedTable = new t3.sqlnosql.data.Table2(tableName);

        List<Column> columns = new ArrayList<>();

        // The % pattern matches every column of the table; try-with-resources closes the
        // ResultSet, and any failure reading columns aborts the whole read.
        try (ResultSet results = database.metaData.getColumns(getCatalog(), getSchema(), tableName, "%")) {
            while (results.next())
                columns.add(new Column(database, results));
        }
        catch (SQLException e) {
            Logger.error(e, "Failed to get table columns");

            throw new DatabaseException("Failed to get table columns: " + e.getMessage(), e);
        }

        // Sorting by getIndex makes the column order follow ORDINAL_POSITION whatever order the
        // rows came in; e.g. rows at positions 2, 1, 3 are added as 1, 2, 3.
        columns.sort(Comparator.comparingInt(Column::getIndex));

        for (Column column : columns)
            detachedTable.addColumn(column.getName(), column.getDataType(), column.getTypeName(), column.getDecimalDigits() == null ? 0 : column.getDecimalDigits());

        try (ResultSet results = database.metaData.getPrimaryKeys(getCatalog(), getSchema(), tableName)) {
            List<PrimaryKeyColumn> keyColumns = new ArrayList<>();
            while (results.next())
                keyColumns.add(new PrimaryKeyColumn(this, results));

            // Orders key columns by KEY_SEQ and drops names that are null or empty after
            // normalization; e.g. rows (b, seq 2), (a, seq 1) become [a, b].
            List<String> names = keyColumns.stream().sorted(Comparator.comparingInt(PrimaryKeyColumn::getIndex)).map(PrimaryKeyColumn::getColumnName).filter(s -> !Strings.isNullOrEmpty(s)).collect(Collectors.toList());

            detachedTable.setPrimaryKey(names);
        }
        catch (Throwable e) {
            Logger.warn(e, "Unable to read primary keys for table {0}", tableName);
        }

        return detachedTable;
    }

    @SuppressWarnings("unchecked")
    public List getImportedKeys() {
        // Imported keys have this table on the foreign side and exported keys have it on the
        // primary side; both are read while the result set is still open.
        try (ResultSet results = database.metaData.getImportedKeys(getCatalog(), getSchema(), getName())) {
            return readForeignKeys(results);
        }
        catch (SQLException e) {
            Logger.error(e, "Failed to get imported keys");

            throw new DatabaseException("Failed to get imported keys: " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public List getExportedKeys() {
        try (ResultSet results = database.metaData.getExportedKeys(getCatalog(), getSchema(), getName())) {
            return readForeignKeys(results);
        }
        catch (SQLException e) {
            Logger.error(e, "Failed to get exported keys");

            throw new DatabaseException( "Failed to get exported keys: " + e.getMessage(), e);
        }
    }

    @Override
    public Collection getKeys() {
        // The raw name, then the normalized catalog and schema.
        return Arrays.asList(getName(), getCatalog(), getSchema());
    }

    @SuppressWarnings("unchecked")
    private List readForeignKeys(ResultSet results) throws SQLException {
        List<ForeignKeyColumn> columns = new ArrayList<>();
        while (results.next())
            columns.add(new ForeignKeyColumn(this, results));

        // Rows are grouped by ForeignKeyKey equality, so all rows of one constraint land in one
        // list; the default map is a HashMap, so the foreign keys come back in no set order.
        Map<ForeignKeyKey, List<ForeignKeyColumn>> matchColumns = columns.stream()
                .collect(Collectors.groupingBy(ForeignKeyColumn::toKey));

        return matchColumns.entrySet().stream()
                .map(entry -> {
                    ForeignKeyKey key = entry.getKey();
                    // Each group is copied and sorted by KEY_SEQ so the primary and foreign column
                    // lists line up; e.g. rows with sequence 2, then 1, are stored as 1, 2.
                    List list = new ArrayList(entry.getValue());
                    list.sort(Comparator.comparingInt(ForeignKeyColumn::getSequenceNumber));
                    return new ForeignKeyInfo(this, key, list);
                })
                .collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return String.format("Table: %s [CAT:%s] [TYPE:%s]", getName(), getCatalog(), getType());
    }

    /**
     * Uses the raw catalog and schema rather than the normalized getters, plus name and type;
     * database is ignored, here and in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Table2 table2 = (Table2) o;

        return new EqualsBuilder()
                .append(catalog, table2.catalog)
                .append(schemaName, table2.schemaName)
                .append(name, table2.name)
                .append(type, table2.type)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(catalog)
                .append(schemaName)
                .append(name)
                .append(type)
                .toHashCode();
    }
}
