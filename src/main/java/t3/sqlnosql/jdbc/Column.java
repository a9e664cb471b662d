/*
 * Holds one row of a JDBC column-metadata result set, copied field by field when constructed so it
 * outlives the cursor. Table2.readTable builds one of these per row and sorts them by getIndex. It
 * then reads each one's name, data type, type name and decimal digits to add a column to a
 * detached table. getKeys exposes the column name as the lookup key through Keyed.
 */
package t3.sqlnosql.jdbc;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

import t3.sqlnosql.data.SqlType2;
import app.utils.Keyed;

/**
 * Internal JDBC column information
 */
class Column implements Keyed {
    private final String catalog;
    private final String schemaName;
    private final String tableName;
    private final String columnName;
    private final int dataType;
    private final String typeName;
    private final int columnSize;
    private final int bufferLength;
    private final Integer decimalDigits;
    private final int numPrecRadix;
    private final int nullable;
    private final String remarks;
    private final String defaultValue;
    private final int sqlDataType;
    private final int sqlDatetimeSub;
    private final int charOctetLength;
    private final int ordinalPosition;
    private final String isNullableText;
    private final int sourceDataType;
    private final String isAutoincrement;

    final JdbcDatabase database;

    Column(JdbcDatabase database, ResultSet results) throws SQLException {
        this.database = database;

        this.catalog = results.getString("TABLE_CAT");
        this.schemaName = results.getString("TABLE_SCHEM");
        this.tableName = results.getString("TABLE_NAME");
        this.columnName = results.getString("COLUMN_NAME");
        this.dataType = results.getInt("DATA_TYPE");
        this.typeName = results.getString("TYPE_NAME");
        this.columnSize = results.getInt("COLUMN_SIZE");
        this.bufferLength = results.getInt("BUFFER_LENGTH");
        // getInt returns 0 for SQL NULL, so wasNull is checked straight after it to keep a missing
        // DECIMAL_DIGITS as null rather than 0; Table2.readTable later maps that null back to 0.
        int digits = results.getInt("DECIMAL_DIGITS");
        if (results.wasNull())
            this.decimalDigits = null;
        else
            this.decimalDigits = digits;
        this.numPrecRadix = results.getInt("NUM_PREC_RADIX");
        this.nullable = results.getInt("NULLABLE");
        this.remarks = results.getString("REMARKS");
        this.defaultValue = results.getString("COLUMN_DEF");
        this.sqlDataType = results.getInt("SQL_DATA_TYPE");
        this.sqlDatetimeSub = results.getInt("SQL_DATETIME_SUB");
        this.charOctetLength = results.getInt("CHAR_OCTET_LENGTH");
        this.ordinalPosition = results.getInt("ORDINAL_POSITION");
        this.isNullableText = results.getString("IS_NULLABLE");
        this.sourceDataType = results.getInt("SOURCE_DATA_TYPE");
        this.isAutoincrement = results.getString("IS_AUTOINCREMENT");
    }

    public String getName() {
        return columnName;
    }

    /**
     * Index (0-based)
     */
    public int getIndex() {
        // ORDINAL_POSITION counts from 1 in JDBC metadata, so a column reported at position 3 gets
        // index 2; Table2.readTable sorts columns by this value.
        return ordinalPosition - 1;
    }

    public JdbcDatabase getDatabase() {
        return database;
    }

    public boolean isNullable() {
        // True if IS_NULLABLE reads YES in any letter case, or if the numeric NULLABLE code equals
        // columnNullable; a column whose code is columnNullableUnknown and whose text is not YES
        // counts as not nullable.
        return "YES".equals(isNullableText.toUpperCase()) || nullable == DatabaseMetaData.columnNullable;
    }

    final String getTypeName() {
        return typeName;
    }

    SqlType2 getDataType() {
        return SqlType2.byCode(dataType);
    }

    final Integer getDecimalDigits() {
        return decimalDigits;
    }

    @Override
    public Collection getKeys() {
        return Collections.singletonList(getName());
    }
}
