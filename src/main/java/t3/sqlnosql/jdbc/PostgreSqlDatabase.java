/*
 * JdbcDatabase for PostgreSQL that lists schema names as its names and keeps the base JDBC
 * setSchema for switching.
 */
package t3.sqlnosql.jdbc;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.statement.StatementBuilder;

class PostgreSqlDatabase extends JdbcDatabase {
    /**
     * The connector that created this database.
     */
    final PostgreSqlConnector owner;

    PostgreSqlDatabase(PostgreSqlConnector owner, SqlConnectionInfo connectionInfo, Connection connection, Supplier<StatementBuilder> statementBuilderSupplier, InstantConverter converter) {
        super(connectionInfo, connection, statementBuilderSupplier, converter);
        this.owner = owner;
    }

    @Override
    public List<String> listNames() {
        return getSchemas().stream().map(c -> c.getName()).collect(Collectors.toList());
    }
}
