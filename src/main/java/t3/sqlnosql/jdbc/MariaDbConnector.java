/*
 * Opens MariaDB connections for the MySQL or MySQL 5.7 SQL format and builds MySQL statement
 * builders. connect sets login, datetime and UTC properties, opens a jdbc:mariadb URL on the
 * endpoint's host and port, and switches to the configured database if one is set. The endpoint is
 * closed when the returned database closes, or at once if any step fails.
 */
package t3.sqlnosql.jdbc;

import com.google.common.base.Strings;

import java.sql.Connection;
import java.util.Properties;

import db.sqlnosql.SqlFormat;
import t3.sqlnosql.statement.MySqlStatementBuilder;
import t3.sqlnosql.statement.StatementBuilder;

public class MariaDbConnector extends Connector {
    private MariaDbConnector(SqlFormat sqlFormat) {
        super(sqlFormat);
    }

    public static MariaDbConnector createMariaDb() {
        return new MariaDbConnector(SqlFormat.MYSQL);
    }

    public static MariaDbConnector createMariaDb57() {
        return new MariaDbConnector(SqlFormat.MYSQL_5_7);
    }

    @Override
    public StatementBuilder createStatementBuilder() {
        return new MySqlStatementBuilder(getFormat());
    }

    @Override
    protected JdbcDatabase connect() throws Exception {
        Properties prop = new Properties();
        prop.put("user", getConfig().getUserName());
        prop.put("password", getConfig().getPassword().asText());
        prop.put("useLegacyDatetimeCode", false);
        prop.put("serverTimezone", "UTC");
        // Added last, so a custom property replaces a default with the same key.
        prop.putAll(getConfig().getCustomProperties());

        ConnectionEndpoint endpoint = createTunnel();

        String database = getConfig().getDatabase();

        try {

            Connection conn = openConnection("jdbc:mariadb://" + endpoint.getHost() + ":" + endpoint.getPort() + "/" + database, prop);
            JdbcDatabase db = new MariaDbDatabase(getConfig(), conn, this::createStatementBuilder, new MariaDbInstantConverter());
            // A null or empty database name skips the switch.
            if (!Strings.isNullOrEmpty(database)) {
                listener.info(String.format("Switch to database: %s", database));
                try {
                    db.useSchema(database);
                } catch (Throwable e) {
                    // The database object never reaches the caller here, so its connection is
                    // closed directly. The rethrow then reaches the outer catch, which closes the
                    // endpoint.
                    conn.close();
                    throw e;
                }
            }
            return db.addCloseHook(endpoint::close);

        } catch (Throwable e) {
            // Any failure after the endpoint exists closes it before rethrowing.
            endpoint.close();
            throw e;
        }
    }
}
