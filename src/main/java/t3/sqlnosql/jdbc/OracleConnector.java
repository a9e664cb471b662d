/*
 * Opens Oracle thin-driver connections for the Oracle or Oracle 12c format and builds Oracle
 * statement builders. connect sets login properties, an optional internal_logon role and
 * useFetchSizeWithLongColumn, then lets custom properties override them. The URL names the service
 * after host and port. The endpoint closes with the returned database or on failure.
 */
package t3.sqlnosql.jdbc;

import java.sql.Connection;
import java.util.Properties;

import db.sqlnosql.SqlFormat;
import t3.sqlnosql.statement.OracleStatementBuilder;
import t3.sqlnosql.statement.StatementBuilder;
import app.utils.StringUtils3;

public class OracleConnector extends Connector {
    private OracleConnector(SqlFormat sqlFormat) {
        super(sqlFormat);
    }

    public static OracleConnector createOracle() {
        return new OracleConnector(SqlFormat.ORACLE);
    }

    public static OracleConnector createOracle12c() {
        return new OracleConnector(SqlFormat.ORACLE_12C);
    }

    @Override
    public StatementBuilder createStatementBuilder() {
        return new OracleStatementBuilder(getFormat());
    }

    @Override
    protected JdbcDatabase connect() throws Exception {

        Properties prop = new Properties();
        prop.put("user", getConfig().getDatabase());
        prop.put("password", getConfig().getPassword().asText());

        String role = getConfig().getRole().toRoleString();
        // internal_logon is sent only when the role string is non-empty.
        if (!StringUtils3.isNullOrEmpty(role)) {
            prop.put("internal_logon", role);
        }

        prop.put("useFetchSizeWithLongColumn", "true");

        // Custom properties go in last, so they win over every default above.
        prop.putAll(getConfig().getCustomProperties());

        ConnectionEndpoint endpoint = createTunnel();

        try {

            Connection conn = openConnection("jdbc:oracle:thin:@//" + endpoint.getHost() + ":" + endpoint.getPort() + "/" + getConfig().getServiceName(), prop);

            return new OracleDatabase(this, getConfig(), conn, this::createStatementBuilder, new OracleInstantConverter())
                    .addCloseHook(endpoint::close);
        } catch (Throwable e) {
            // Any failure closes the endpoint before rethrowing.
            endpoint.close();
            throw e;
        }
    }
}
