/*
 * Describes the SQL database kinds the tools can target. Each constant holds a display name, a
 * supplier of its JDBC Connector, whether it supports a JSON column type, the driver it needs and
 * its default port. Each newer-version constant pairs with a base constant of the same family:
 * they share driver and port but differ in connector factory and JSON support.
 * getJdbcSupportedFormats keeps only formats whose driver reports itself available. fromString
 * resolves a constant name and falls back to MYSQL, and visit maps each constant to one
 * ValueSource getter.
 */
package db.sqlnosql;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.utils.SelectableFormat;
import t3.sqlnosql.statement.StatementBuilder;
import t3.sqlnosql.jdbc.Connector;
import t3.sqlnosql.jdbc.MariaDbConnector;
import t3.sqlnosql.jdbc.MsSqlConnector;
import t3.sqlnosql.jdbc.OracleConnector;
import t3.sqlnosql.jdbc.PostgreSqlConnector;

public enum SqlFormat implements SelectableFormat {

    MYSQL("MySQL Server", MariaDbConnector::createMariaDb, false, SqlDriver.MYSQL_DRIVER, 3306),
    MYSQL_5_7("MySQL Server 5.7 (or higher)", MariaDbConnector::createMariaDb57, true, SqlDriver.MYSQL_DRIVER, 3306),
    MSSQL("Microsoft SQL Server", MsSqlConnector::createMsSql, false, SqlDriver.MSSQL_DRIVER, 1433),
    MSSQL_2016("Microsoft SQL Server 2016 (or higher)", MsSqlConnector::createMsSql2016, true, SqlDriver.MSSQL_DRIVER, 1433),
    ORACLE("Oracle Database", OracleConnector::createOracle, false, SqlDriver.ORACLE_DRIVER, 1521),
    ORACLE_12C("Oracle Database 12c (or higher)", OracleConnector::createOracle12c, true, SqlDriver.ORACLE_DRIVER, 1521),
    POSTGRE("PostgreSQL", PostgreSqlConnector::createPostgreSql, false, SqlDriver.POSTGRE_DRIVER, 5432),
    POSTGRE_9_2("PostgreSQL 9.2 (or higher)", PostgreSqlConnector::createPostgreSql92, true, SqlDriver.POSTGRE_DRIVER, 5432),
    SYBASE("Sybase", MsSqlConnector::createSybase, false, SqlDriver.SYBASE, 5000);

    private final String displayName;
    /**
     * Raw supplier whose result createConnectionBuilder casts to Connector, so each factory method
     * must return one.
     */
    private final Supplier sqlConnectionBuilderSupplier;
    private final boolean jsonTypeSupported;
    private final SqlDriver driverInfo;
    private final int defaultPort;

    // constructors
    SqlFormat(String displayName, Supplier sqlConnectionBuilderSupplier, boolean jsonTypeSupported, SqlDriver driverInfo, int defaultPort) {
        this.displayName = displayName;
        this.sqlConnectionBuilderSupplier = sqlConnectionBuilderSupplier;
        this.jsonTypeSupported = jsonTypeSupported;
        this.driverInfo = driverInfo;
        this.defaultPort = defaultPort;
    }

    // methods
    public Connector createConnectionBuilder() {
        return (Connector) this.sqlConnectionBuilderSupplier.get();
    }
    /**
     * Builds a new Connector on every call just to get its statement builder.
     */
    public StatementBuilder createStatementBuilder(){
        return createConnectionBuilder().createStatementBuilder();
    }
    public boolean isJsonTypeSupported() {
        return jsonTypeSupported;
    }
    public String getDisplayName() {
        return displayName;
    }
    public int getDefaultPort() {
        return this.defaultPort;
    }
    public SqlDriver getDriverInfo() {
        return this.driverInfo;
    }
    /**
     * Returns a read-only list in declaration order. It calls checkAvailable for every format, so
     * formats that share a driver check it more than once.
     */
    public static List getJdbcSupportedFormats() {
        return Collections.unmodifiableList(Stream.of(SqlFormat.values()).filter(SqlFormat::checkDriverAvailable).collect(Collectors.toList()));
    }
    public boolean checkDriverAvailable() {
        return this.driverInfo.checkAvailable();
    }

    /**
     * Matches the constant name ignoring case, not the display name. For example, "mssql_2016"
     * gives MSSQL_2016, while "Microsoft SQL Server" or null falls back to MYSQL.
     */
    public static SqlFormat fromString(final String sqlFormat) {
        for(SqlFormat format : SqlFormat.values()) {
            if(format.toString().equalsIgnoreCase(sqlFormat)) {
                return format;
            }
        }
        return SqlFormat.MYSQL;
    }

    /**
     * Each family uses one ValueSource slot, with the newer version in its Alias getter, e.g.
     * ORACLE_12C reads getTertiaryAlias. The default branch is reached only by a constant that has
     * no case here.
     */
    public Object visit(ValueSource visitor) {
        switch(this){
            case MYSQL:
                return visitor.getPrimary();
            case MYSQL_5_7:
                return visitor.getPrimaryAlias();
            case MSSQL:
                return visitor.getSecondary();
            case MSSQL_2016:
                return visitor.getSecondaryAlias();
            case ORACLE:
                return visitor.getTertiary();
            case ORACLE_12C:
                return visitor.getTertiaryAlias();
            case POSTGRE:
                return visitor.getQuaternary();
            case POSTGRE_9_2:
                return visitor.getQuaternaryAlias();
            case SYBASE:
                return visitor.getQuinary();
            default:
                throw new IllegalArgumentException("Unhandled SQL format.");
        }
    }

    /**
     * These family checks group each base constant with its newer-version constant.
     */
    public boolean isOracle() {
        return this == ORACLE || this == ORACLE_12C;
    }

    public boolean isMySQL() {
        return this == MYSQL || this == MYSQL_5_7;
    }

    public boolean isMSSQL() {
        return this == MSSQL || this == MSSQL_2016;
    }

    public boolean isSybase() {
        return this == SYBASE;
    }

    public boolean isPostgres() {
        return this == POSTGRE || this == POSTGRE_9_2;
    }


    /**
     * Returns a fixed-size list ordered MySQL, SQL Server, PostgreSQL, Oracle, which differs from
     * declaration order and leaves out SYBASE.
     */
    public static List<SqlFormat> availableExportFormats() {
        return Arrays.asList(MYSQL, MYSQL_5_7, MSSQL, MSSQL_2016, POSTGRE, POSTGRE_9_2, ORACLE, ORACLE_12C);
    }


}
