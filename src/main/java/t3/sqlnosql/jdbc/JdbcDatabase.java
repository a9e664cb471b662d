/*
 * Wraps one open JDBC connection and offers metadata listings, transaction control, statement
 * execution and ordered cleanup on close. The constructor reads the connection metadata once. If
 * that read fails, metaData stays null and every metadata listing returns an empty collection
 * instead of querying. Other SQLExceptions are wrapped in DatabaseException. Subclasses supply
 * listNames and may replace useSchema. Queries hand their open Statement to a ResultRowIterator.
 * Close shuts the connection and then runs the registered close hooks in the order they were
 * added.
 */
package t3.sqlnosql.jdbc;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import db.sqlnosql.BoundQuery;
import db.sqlnosql.DatabaseException;
import db.sqlnosql.ParameterizedQuery;
import db.sqlnosql.SqlString;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.data.ColumnValue;
import t3.sqlnosql.data.Record;
import t3.sqlnosql.statement.StatementBuilder;
import app.utils.ThrowingRunnable;
import t3.utils.connman.ManagedConnection;

public abstract class JdbcDatabase implements ManagedConnection {
    private final SqlConnectionInfo connectionInfo;
    /**
     * Run by close after the connection is closed. addCloseHook returns this so connectors can
     * chain it onto the constructor.
     */
    private final List<ThrowingRunnable> closeHooks = new ArrayList<>();
    private final Connection connection;
    /**
     * Null when reading metadata failed, and every metadata method checks it before use.
     */
    final DatabaseMetaData metaData;
    private final InstantConverter converter;
    /**
     * Asked for a fresh builder on each createStatementBuilder call.
     */
    private final Supplier<StatementBuilder> statementBuilderSupplier;

    /**
     * A null argument fails at once with a NullPointerException carrying the given label. Only a
     * metadata failure is tolerated.
     */
    protected JdbcDatabase(SqlConnectionInfo connectionInfo, Connection connection, Supplier<StatementBuilder> statementBuilderSupplier, InstantConverter converter) {
        this.connectionInfo = Objects.requireNonNull(connectionInfo, "SQL Connection Info");
        this.statementBuilderSupplier = Objects.requireNonNull(statementBuilderSupplier, "SQL statement builder supplier");
        this.connection = Objects.requireNonNull(connection, "JDBC Connection");
        this.converter = Objects.requireNonNull(converter, "SQL JDBC converter");

        DatabaseMetaData metaData = null;
        try {
            metaData = connection.getMetaData();
            // Tinylog fills the numbered {0}..{3} placeholders by position.
            Logger.info("Connected to {0} {1}  (v{2}.{3})",
                    metaData.getDatabaseProductName(),
                    metaData.getDatabaseProductVersion(),
                    metaData.getDatabaseMajorVersion(),
                    metaData.getDatabaseMinorVersion()
            );
        } catch (SQLException e) {
            Logger.error(e, "Failed to get database metadata from connection");
            // getMetaData may have succeeded before a version call threw, so this reset makes the
            // object behave as if no metadata were available.
            metaData = null;
        }
        this.metaData = metaData;
    }

    public SqlConnectionInfo getConnectionInfo() {
        return this.connectionInfo;
    }

    /**
     * The saved connection this one was opened from, as the migration editors name it.
     */
    public SqlConnectionInfo getDescriptor() {
        // Returns the same object as getConnectionInfo.
        return connectionInfo;
    }

    public Connection getConnection() {
        return connection;
    }

    public InstantConverter getConverter() {
        return converter;
    }

    public final StatementBuilder createStatementBuilder() {
        return statementBuilderSupplier.get();
    }

    /**
     * Collects the TABLE_TYPE column into a HashSet, so duplicates collapse and driver order is
     * lost. A failure is logged, then rethrown as DatabaseException.
     */
    public Set<String> getTableTypes() {
        if (metaData == null) {
            return Collections.emptySet();
        }
        Set<String> fullList = new HashSet<>();
        try (ResultSet tableTypes = metaData.getTableTypes()) {
            while (tableTypes.next()) {
                fullList.add(tableTypes.getString("TABLE_TYPE"));
            }
        } catch (SQLException e) {
            Logger.error(e, "Unable to get table types");
            throw new DatabaseException("Unable to get table types: " + e.getMessage(), e);
        }
        return fullList;
    }

    /**
     * Each row's first column becomes the catalog name. readRows has already loaded the whole
     * result before mapping.
     */
    public List<JdbcCatalog> getCatalogs() {
        if (metaData == null) {
            return Collections.emptyList();
        }
        List<JdbcCatalog> fullList = new ArrayList<>();
        try (ResultSet catalogs = metaData.getCatalogs()) {
            fullList = readRows(catalogs).stream()
                    .map((List<String> row) -> new JdbcCatalog(this, row.get(0)))
                    .collect(Collectors.toList());
        } catch (SQLException e) {
            Logger.error(e, "Unable to get catalogs");
            throw new DatabaseException("Unable to get catalogs: " + e.getMessage(), e);
        }
        return fullList;
    }

    /**
     * The first column of JDBC's schema listing is the schema name, so each row becomes one
     * Schema.
     */
    public List<Schema> getSchemas() {
        if (metaData == null) {
            return Collections.emptyList();
        }
        List<Schema> fullList = new ArrayList<>();
        try (ResultSet schemas = metaData.getSchemas()) {
            fullList = readRows(schemas).stream()
                    .map((List<String> row) -> new Schema(this, row.get(0)))
                    .collect(Collectors.toList());
        } catch (SQLException e) {
            Logger.error(e, "Unable to get schemas");
            throw new DatabaseException("Unable to get schemas: " + e.getMessage(), e);
        }
        return fullList;
    }

    /**
     * Buffers every row in memory. Each cell is read as a string through 1-based column indexes,
     * and SQL NULL cells stay null.
     */
    private static List<List<String>> readRows(ResultSet resultSet) throws SQLException {
        int columnsCount = resultSet.getMetaData().getColumnCount();
        List<List<String>> rows = new ArrayList<>();
        while (resultSet.next()) {
            List<String> row = new ArrayList<>();
            for (int i = 1; i <= columnsCount; i++) {
                row.add(resultSet.getString(i));
            }
            rows.add(row);
        }
        return rows;
    }

    public DatabaseMetaData getMetaData() {
        return metaData;
    }

    /**
     * A timeout of -1 disables the check, so the TimeoutException branch is only there to satisfy
     * the checked signature.
     */
    public List<Table2> getTables() {
        if (metaData == null) {
            return Collections.emptyList();
        }
        try {
            return getTables(-1L);
        } catch (TimeoutException e) {
            throw new RuntimeException(e);
        }
    }

    public List<Table2> getTables(String catalogName, String schemaName, String tableName, String[] types) {
        try {
            return getTables(catalogName, schemaName, tableName, types, -1L);
        } catch (TimeoutException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Null catalog and schema leave the search unnarrowed, and null types allow every table type.
     */
    public List<Table2> getTables(long timeoutMillis) throws TimeoutException {
        return getTables(null, null, (String[]) null, timeoutMillis);
    }

    public List<Table2> getTables(String catalogName, String schemaName, String[] types, long timeoutMillis)
            throws TimeoutException {
        // "%" is the JDBC pattern that matches every table name.
        return getTables(catalogName, schemaName, "%", types, timeoutMillis);
    }

    /**
     * The timeout is checked only between rows and is measured from after getTables returns; a
     * negative value disables it. With 500 ms, a row reached 600 ms in throws TimeoutException,
     * the partial list is dropped and the result set is still closed. TimeoutException passes the
     * SQLException catch untouched.
     */
    public List<Table2> getTables(String catalogName, String schemaName, String tableName, String[] types, long timeoutMillis)
            throws TimeoutException {
        if (metaData == null) {
            return Collections.emptyList();
        }
        try (ResultSet resultSet = metaData.getTables(catalogName, schemaName, tableName, types)) {
            List<Table2> fullList = new ArrayList<>();
            long t = System.currentTimeMillis();
            while (resultSet.next()) {
                if (timeoutMillis >= 0 && System.currentTimeMillis() - t > timeoutMillis) {
                    throw new TimeoutException();
                }
                fullList.add(new Table2(this, resultSet));
            }
            return fullList;
        } catch (SQLException e) {
            Logger.error(e, "Unable to get tables");
            throw new DatabaseException("Unable to get tables: " + e.getMessage(), e);
        }
    }

    /**
     * The transaction helpers below all turn SQLException into DatabaseException labelled with the
     * operation.
     */
    public void setAutoCommit(boolean autoCommit) {
        try {
            connection.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            throw new DatabaseException("Set autocommit", String.valueOf(autoCommit), e);
        }
    }

    public void rollback() {
        try {
            connection.rollback();
        } catch (SQLException e) {
            throw new DatabaseException("Rollback", "", e);
        }
    }

    public void commit() {
        try {
            connection.commit();
        } catch (SQLException e) {
            throw new DatabaseException("Commit", "", e);
        }
    }


    /**
     * Uses JDBC setSchema. MariaDB, MSSQL and Oracle subclasses replace this with their own SQL.
     */
    public void useSchema(String name) {
        try {
            connection.setSchema(name);
        } catch (SQLException e) {
            throw new DatabaseException("SetDatabase", "", e);
        }
    }

    public abstract List<String> listNames();

    public void execute(ParameterizedQuery query) {
        // A query without parameters is built from an empty list.
        execute(query, Lists.newArrayList());
    }

    public void execute(ParameterizedQuery query, List<?> params) {
        executeUpdate(query.build(params));
    }

    public ResultRowIterator query(ParameterizedQuery query, List<?> params) throws DatabaseException {
        return executeQuery(query.build(params));
    }

    /**
     * A BoundQuery goes through a prepared statement with its values bound, and any other
     * SqlString runs as plain text. The result is the byte length of the normalized SQL in the
     * platform charset, not a row count. For example, "DELETE FROM t;" loses its semicolon and
     * returns 13.
     */
    public final int executeUpdate(SqlString sqlString) {
        int bytes = 0;
        String sql = normalizeSql(sqlString.toSqlString());
        try (Statement statement = sqlString instanceof BoundQuery ? connection.prepareStatement(sql) : connection.createStatement()) {
            if (statement instanceof PreparedStatement) {
                ((BoundQuery) sqlString).bind((PreparedStatement) statement);
                ((PreparedStatement) statement).execute();
            } else {
                statement.execute(sql);
            }
            bytes += sql.getBytes().length;
        } catch (SQLException e) {
            // The message carries the text as given, before normalizing.
            throw new DatabaseException("SQL statement", sqlString.toSqlString(), e);
        }

        return bytes;
    }

    /**
     * Every string is added to one plain Statement batch as raw SQL text, and nothing is bound.
     * Bytes are summed while adding but returned only if executeBatch succeeds. An empty list runs
     * an empty batch and returns 0.
     */
    public final int executeBatch(List<SqlString> sqlStrings) {
        int bytes = 0;
        try (Statement statement = connection.createStatement()) {
            for (SqlString str : sqlStrings) {
                String sql = normalizeSql(str.toSqlString());
                statement.addBatch(sql);
                bytes += sql.getBytes().length;
            }
            statement.executeBatch();
        } catch (SQLException e) {
            throw new DatabaseException("SQL statement batch", "(" + sqlStrings.size() + " statements)", e);
        }

        return bytes;
    }

    /**
     * Trims, then removes one trailing semicolon at most, so "SELECT 1;;" becomes "SELECT 1;".
     */
    private String normalizeSql(String sql) {
        String ret = sql.trim();
        if (ret.endsWith(";")) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    /**
     * On success the statement stays open and belongs to the returned ResultRowIterator. Any
     * exception, including one from bind, closes it first. A close failure is only logged, and the
     * original exception is wrapped.
     */
    private ResultRowIterator executeQuery(SqlString sqlString) throws DatabaseException {
        Statement statement = null;
        try {
            ResultSet resultSet;
            if (sqlString instanceof BoundQuery) {
                PreparedStatement prepared = connection.prepareStatement(normalizeSql(sqlString.toSqlString()));
                statement = prepared;
                ((BoundQuery) sqlString).bind(prepared);
                resultSet = prepared.executeQuery();
            } else {
                statement = connection.createStatement();
                resultSet = statement.executeQuery(normalizeSql(sqlString.toSqlString()));
            }
            return new ResultRowIterator(this, statement, resultSet);
        } catch (Exception e) {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e1) {
                    Logger.warn(e1);
                }
            }
            throw new DatabaseException("SQL query", sqlString.toSqlString(), e);
        }
    }

    public JdbcDatabase addCloseHook(ThrowingRunnable hook) {
        this.closeHooks.add(hook);
        return this;
    }

    @Override
    public final void close() throws Exception {
        Throwable failure = null;
        try {
            connection.close();
        } catch (Exception | Error e) {
            failure = e;
        }

        for (ThrowingRunnable hook : this.closeHooks) {
            try {
                hook.run();
            } catch (Throwable e) {
                if (failure == null) {
                    failure = e;
                } else {
                    failure.addSuppressed(e);
                }
            }
        }
        if (failure instanceof Exception) {
            throw (Exception) failure;
        } else if (failure instanceof Error) {
            throw (Error) failure;
        } else if (failure != null) {
            // A Throwable that is neither Exception nor Error is wrapped so the declared signature
            // holds.
            throw new Exception(failure);
        }
    }

    @Override
    public boolean isClosed() {
        try {
            return this.connection.isClosed();
        } catch (SQLException e) {
            Logger.warn(e);
        }
        return true;
    }

    /**
     * Column names follow the array order, and each value is stored under its own column's name.
     */
    Record createRow(ColumnValue[] values) {
        List<String> columns = Arrays.stream(values).map((ColumnValue val) -> val.getColumn().getColumnName()).collect(Collectors.toList());
        Record sparseRecord = new Record(columns);
        for (ColumnValue value : values) {
            sparseRecord.setCell(value.getColumn().getColumnName(), value);
        }
        return sparseRecord;
    }

    @Override
    public String toString() {
        return String.format("SqlConnection %s/%s", connectionInfo.getId(), connection);
    }
}
