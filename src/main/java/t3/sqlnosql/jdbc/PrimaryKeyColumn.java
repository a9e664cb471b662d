/*
 * Captures one row of a JDBC primary-key result; Table2.readTable sorts these by getIndex and
 * collects their names as the table's primary key.
 */
package t3.sqlnosql.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import app.utils.StringUtils3;

class PrimaryKeyColumn {
    private final String catalog;
    private final String schema;
    private final String tableName;
    private final String columnName;
    private final int sequenceNumber;
    private final String pkName;
    final Table2 table;

    PrimaryKeyColumn(Table2 table, ResultSet results) throws SQLException {
        this.table = table;
        this.catalog = results.getString("TABLE_CAT");
        this.schema = results.getString("TABLE_SCHEM");
        this.tableName = results.getString("TABLE_NAME");
        this.columnName = results.getString("COLUMN_NAME");
        this.sequenceNumber = results.getInt("KEY_SEQ");
        this.pkName = results.getString("PK_NAME");
    }

    public int getIndex() {
        // KEY_SEQ counts from 1, so the first key column gets index 0.
        return sequenceNumber - 1;
    }

    public String getColumnName() {
        // readTable drops names that come back null or empty from normalize.
        return StringUtils3.normalize(columnName);
    }
}
