/*
 * JdbcDatabase for Oracle that switches schemas with ALTER SESSION and lists schema names as its
 * names.
 */
package t3.sqlnosql.jdbc;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import db.sqlnosql.DatabaseException;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.statement.StatementBuilder;

class OracleDatabase extends JdbcDatabase {
    /**
     * The connector that created this database.
     */
    final OracleConnector owner;

    OracleDatabase(OracleConnector owner, SqlConnectionInfo connectionInfo, Connection connection, Supplier<StatementBuilder> statementBuilderSupplier, InstantConverter converter) {
        super(connectionInfo, connection, statementBuilderSupplier, converter);
        this.owner = owner;
    }

    @Override
    public void useSchema(String name) throws DatabaseException {
        StatementBuilder sb = this.createStatementBuilder();
        this.executeUpdate(() -> {
            // No trailing semicolon is added, and the builder escapes the schema name.
            return "ALTER SESSION SET CURRENT_SCHEMA = " + sb.escapeIdentifier(name);
        });
    }

    @Override
    public List<String> listNames() {
        // Empty when metadata could not be read.
        return getSchemas().stream().map(schema -> schema.getName()).collect(Collectors.toList());
    }
}
