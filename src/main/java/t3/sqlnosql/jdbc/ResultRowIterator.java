/*
 * Walks a JDBC result set and turns each row into a record built by JdbcDatabase.createRow. The
 * cursor stays one row ahead: the constructor and each nextRow advance it and store whether a row
 * is there. hasNext therefore only reads a flag. Column descriptions are read once from the result
 * metadata, and close releases the statement and the result set.
 */
package t3.sqlnosql.jdbc;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import db.sqlnosql.DatabaseException;
import t3.sqlnosql.data.SqlType2;
import app.utils.ErrorFormatter;

public final class ResultRowIterator implements AutoCloseable, Iterator {
    private final Statement statement;
    private final ResultSet resultSet;
    private boolean hasNext;
    private final int columnCount;
    private final List columnInfos;

    final JdbcDatabase database;

    ResultRowIterator(JdbcDatabase database, Statement statement, ResultSet rs) throws SQLException {
        this.database = database;
        this.statement = statement;
        this.resultSet = Objects.requireNonNull(rs);

        // Moving to the first row here lets hasNext answer without touching the cursor; an empty
        // result gives false at once.
        hasNext = rs.next();

        ResultSetMetaData metaData = rs.getMetaData();

        columnCount = metaData.getColumnCount();
        columnInfos = new ArrayList<>();
        for (int i = 1; i <= metaData.getColumnCount(); i++)
            columnInfos.add(new t3.sqlnosql.data.Column(metaData.getColumnName(i), SqlType2.byCode(metaData.getColumnType(i)), metaData.getColumnTypeName(i), metaData.getScale(i)));
    }

    @Override
    public void close() {
        // Cleared first so hasNext reports false after close, even if closing fails.
        hasNext = false;

        if (statement != null) {
            try {
                statement.close();
            }
            catch (SQLException e) {
                Logger.warn(e);
            }
        }

        try {
            resultSet.close();
        }
        catch (SQLException e) {
            Logger.warn(e);
        }
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    public t3.sqlnosql.data.Record nextRow() {
        List list = new ArrayList(columnCount);
        try {
            for (int i = 0; i < columnCount; i++) {
                t3.sqlnosql.data.Column column = (t3.sqlnosql.data.Column) columnInfos.get(i);
                // JDBC columns are 1-based, so list index i reads column i + 1; wasNull is checked
                // straight after getObject so it refers to that same column.
                Object v = resultSet.getObject(i + 1);
                boolean n = resultSet.wasNull();
                list.add(new t3.sqlnosql.data.ColumnValue(column, v, n));
            }
            hasNext = resultSet.next();
        }
        catch (SQLException e) {
            Logger.warn(e);

            // On failure the iterator stops and the error is rethrown as DatabaseException; the
            // statement and cursor stay open until close.
            hasNext = false;

            throw new DatabaseException(ErrorFormatter.getMessage(e), e);
        }

        t3.sqlnosql.data.ColumnValue[] arr = (t3.sqlnosql.data.ColumnValue[]) list.toArray(new t3.sqlnosql.data.ColumnValue[columnCount]);
        return database.createRow(arr);
    }

    @Override
    public Object next() {
        return nextRow();
    }
}
