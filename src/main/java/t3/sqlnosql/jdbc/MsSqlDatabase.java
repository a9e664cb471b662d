/*
 * JdbcDatabase for MSSQL and Sybase that changes database with USE and lists catalog names as its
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

class MsSqlDatabase extends JdbcDatabase {
    MsSqlDatabase(SqlConnectionInfo connectionInfo, Connection connection, Supplier<StatementBuilder> statementBuilderSupplier, InstantConverter converter) {
        super(connectionInfo, connection, statementBuilderSupplier, converter);
    }

    @Override
    public void useSchema(String schemaName) throws DatabaseException {
        // The identifier is escaped by the dialect builder, and the semicolon is removed by
        // normalizing before execution.
        StatementBuilder sb = this.createStatementBuilder();
        this.executeUpdate(() -> {
            return "USE " + sb.escapeIdentifier(schemaName) + ";";
        });
    }

    @Override
    public List<String> listNames() {
        // Empty when metadata could not be read.
        return getCatalogs().stream().map(c -> c.getName()).collect(Collectors.toList());
    }
}
