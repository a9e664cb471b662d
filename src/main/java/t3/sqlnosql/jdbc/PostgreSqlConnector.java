/*
 * Opens PostgreSQL connections for the PostgreSQL or PostgreSQL 9.2 format and builds PostgreSQL
 * statement builders. connect sets user, password and database, lets custom properties override
 * them, and connects to the database named in the URL path. The endpoint closes with the returned
 * database or on failure.
 */
package t3.sqlnosql.jdbc;

import java.sql.Connection;
import java.util.Properties;

import db.sqlnosql.SqlFormat;
import t3.sqlnosql.statement.PostgreSqlStatementBuilder;
import t3.sqlnosql.statement.StatementBuilder;

public class PostgreSqlConnector extends Connector {
    private PostgreSqlConnector(SqlFormat format) {
        super(format);
    }

    public static PostgreSqlConnector createPostgreSql() {
        return new PostgreSqlConnector(SqlFormat.POSTGRE);
    }

    public static PostgreSqlConnector createPostgreSql92() {
        return new PostgreSqlConnector(SqlFormat.POSTGRE_9_2);
    }

    @Override
    public StatementBuilder createStatementBuilder() {
        return new PostgreSqlStatementBuilder(getFormat());
    }

    @Override
    protected JdbcDatabase connect() throws Exception {
        Properties properties = new Properties();
        properties.put("user", getConfig().getUserName());
        properties.put("password", getConfig().getPassword().asText());
        // The database name is given both as a property and in the URL path.
        properties.put("database", getConfig().getDatabase());
        // Custom properties override the three defaults above.
        properties.putAll(getConfig().getCustomProperties());

        ConnectionEndpoint endpoint = createTunnel();

        try {
            Connection conn = openConnection("jdbc:postgresql://" + endpoint.getHost() + ":" + endpoint.getPort() + "/" + getConfig().getDatabase(), properties);

            return new PostgreSqlDatabase(this, getConfig(), conn, this::createStatementBuilder, new PostgreSqlInstantConverter())
                    .addCloseHook(endpoint::close);

        } catch (Throwable e) {
            // Closes the endpoint when opening or wrapping fails, then rethrows.
            endpoint.close();
            throw e;
        }
    }
}
