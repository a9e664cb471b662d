/*
 * Opens jTDS connections for MSSQL, MSSQL 2016 or Sybase formats and builds MSSQL statement
 * builders. connect sets user and password, lets custom properties override them, and puts the
 * database name in the URL path, with no later switch. The endpoint closes along with the returned
 * database, or at once on failure.
 */
package t3.sqlnosql.jdbc;

import java.sql.Connection;
import java.util.Properties;

import db.sqlnosql.SqlFormat;
import t3.sqlnosql.statement.MsSqlStatementBuilder;
import t3.sqlnosql.statement.StatementBuilder;

public class MsSqlConnector extends Connector {
    private MsSqlConnector(SqlFormat format) {
        super(format);
    }

    public static MsSqlConnector createMsSql() {
        return new MsSqlConnector(SqlFormat.MSSQL);
    }

    public static MsSqlConnector createMsSql2016() {
        return new MsSqlConnector(SqlFormat.MSSQL_2016);
    }

    public static MsSqlConnector createSybase() {
        return new MsSqlConnector(SqlFormat.SYBASE);
    }

    @Override
    public StatementBuilder createStatementBuilder() {
        return new MsSqlStatementBuilder(format);
    }

    @Override
    protected JdbcDatabase connect() throws Exception {
        Properties properties = new Properties();
        properties.put("user", getConfig().getUserName());
        properties.put("password", getConfig().getPassword().asText());
        // Put last, so custom entries replace user or password.
        properties.putAll(getConfig().getCustomProperties());

        ConnectionEndpoint endpoint = createTunnel();

        String database = getConfig().getDatabase();

        try {
            // The subprotocol is sqlserver when format.isMSSQL() is true and sybase otherwise.
            Connection conn = openConnection("jdbc:jtds:"
                    + (format.isMSSQL() ? "sqlserver" : "sybase")
                    + "://"
                    + endpoint.getHost()
                    + ":"
                    + endpoint.getPort()
                    + "/"
                    + database, properties);
            return new MsSqlDatabase(getConfig(), conn, this::createStatementBuilder, new MsSqlInstantConverter())
                    .addCloseHook(endpoint::close);
        } catch (Throwable e) {
            endpoint.close();
            throw e;
        }
    }
}
