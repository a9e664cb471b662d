/*
 * JdbcDatabase for MariaDB that switches databases with a USE statement and reports catalog names
 * as its names.
 */
package t3.sqlnosql.jdbc;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import db.sqlnosql.DatabaseException;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.statement.StatementBuilder;

class MariaDbDatabase extends JdbcDatabase {
    MariaDbDatabase(SqlConnectionInfo connectionInfo, Connection connection, Supplier<StatementBuilder> statementBuilderSupplier, InstantConverter converter) {
        super(connectionInfo, connection, statementBuilderSupplier, converter);
    }

    @Override
    public void useSchema(String name) throws DatabaseException {
        // The builder escapes the identifier, and executeUpdate's normalizing strips the trailing
        // semicolon before execution.
        StatementBuilder sb = this.createStatementBuilder();
        this.executeUpdate(() -> {
            return "USE " + sb.escapeIdentifier(name) + ";";
        });
    }

    @Override
    public List<String> listNames() {
        // Empty when metadata could not be read, because getCatalogs then returns nothing.
        return getCatalogs().stream().map(c -> c.getName()).collect(Collectors.toList());
    }
}
