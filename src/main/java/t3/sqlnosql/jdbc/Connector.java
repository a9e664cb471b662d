/*
 * Base for database-specific connectors that turn a SqlConnectionInfo into an open JdbcDatabase.
 * Callers set the config and optionally a listener, then call open. open checks the driver, runs
 * the subclass's connect and reports progress, success or failure to the listener. Subclasses can
 * use createTunnel to get the host and port to dial, and openConnection to reach DriverManager.
 */
package t3.sqlnosql.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import db.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.statement.StatementBuilder;
import app.utils.ErrorFormatter;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.Listener2;
import t3.utils.connman.NullListener;
import t3.utils.ssh.SshTunnel;
import t3.utils.ssh.SshTunnelFactory;

public abstract class Connector {
    private SqlConnectionInfo config;
    protected final SqlFormat format;
    /**
     * Defaults to a NullListener so progress calls never need a null check; setListener keeps that
     * rule by replacing null with a new NullListener.
     */
    protected Listener2 listener = new NullListener();

    Connector(SqlFormat format) {
        this.format = format;
    }

    public boolean usesTunnel() {
        // Reports no tunnel when no config has been set yet, rather than failing on the null
        // config.
        return getConfig() != null && getConfig().usesTunnel();
    }

    public SqlConnectionInfo getConfig() {
        return config;
    }

    public Connector setConfig(SqlConnectionInfo config) {
        this.config = config;
        return this;
    }

    public abstract StatementBuilder createStatementBuilder();

    protected abstract JdbcDatabase connect() throws Exception;

    private void checkDriver() throws IOException {
        if (!getFormat().checkDriverAvailable())
            throw new IOException(String.format("Unable to load JDBC driver for %s", getFormat().getDisplayName()));
    }

    protected final Connection openConnection(String url, Properties properties) throws SQLException {
        Logger.info("Connecting to JDBC url: {0}", url);

        listener.progress(String.format("Connecting to %s:%s", getHost(), getPort()));

        return DriverManager.getConnection(url, properties);
    }

    public final JdbcDatabase open() throws ConnectionException {
        try {
            listener.begin("Loading " + getFormat().getDisplayName() + " driver");
            checkDriver();

            // A null database from connect is turned into an exception so the catch below reports
            // it as a failure instead of returning null.
            JdbcDatabase database = connect();
            if (database == null)
                throw new NullPointerException("JDBC connection");

            listener.end();
            listener.success("Connected");

            return database;
        }
        catch (Throwable e) {
            ConnectionException ce = new ConnectionException(describeError(e), e);
            listener.failure(ce);
            throw ce;
        }
    }

    private String describeError(Throwable e) {
        StringBuilder sb = new StringBuilder(ErrorFormatter.getMessage(e));

        // The stack trace is appended only when the error has a cause, so a plain message without
        // a cause stays short.
        if (e.getCause() != null) {
            sb.append("\n\nStacktrace:");
            sb.append(ErrorFormatter.getStackTrace(e));
        }

        return sb.toString();
    }

    public SqlFormat getFormat() {
        return format;
    }

    @Override
    public String toString() {
        return format.getDisplayName();
    }

    public Connector setListener(Listener2 listener) {
        this.listener = listener != null ? listener : new NullListener();
        return this;
    }

    protected final ConnectionEndpoint createTunnel() throws Exception {
        String hostName = getHost();
        int port = getPort();

        SqlConnectionInfo config = getConfig();

        SshTunnel tunnel;

        if (usesTunnel()) {
            listener.progress("Setting up SSH tunnel to " + config.getDescription());
            tunnel = SshTunnelFactory.forConfig(config).open(hostName, port);
        }
        else
            tunnel = null;

        return new ConnectionContext(this, tunnel, hostName, port, config);
    }

    private int getPort() {
        return getConfig().getServer().getPort();
    }

    private String getHost() {
        return getConfig().getServer().getHost();
    }

    private String getDatabase() {
        return getConfig().getDatabase();
    }
}
