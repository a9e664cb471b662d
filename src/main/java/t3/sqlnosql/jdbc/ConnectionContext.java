/*
 * Tells the JDBC driver where to connect for one connection attempt, and tears down the SSH side
 * afterwards. With a tunnel, host and port come from the tunnel's local end; otherwise the
 * configured values are returned unchanged. close shuts any tunnel and then releases the config
 * from SshTunnelFactory in every case.
 */
package t3.sqlnosql.jdbc;

import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.utils.ssh.SshTunnel;
import t3.utils.ssh.SshTunnelFactory;

class ConnectionContext implements ConnectionEndpoint {
    final SshTunnel tunnel;
    final String host;
    final int port;
    final SqlConnectionInfo config;
    final Connector connector;

    ConnectionContext(Connector connector, SshTunnel tunnel, String host, int port, SqlConnectionInfo config) {
        this.connector = connector;
        this.tunnel = tunnel;
        this.host = host;
        this.port = port;
        this.config = config;
    }

    @Override
    public String getHost() {
        return tunnel == null ? host : tunnel.getLocalHost();
    }

    @Override
    public int getPort() {
        return tunnel == null ? port : tunnel.getLocalPort();
    }

    @Override
    public void close() throws Exception {
        if (tunnel != null)
            tunnel.close();

        SshTunnelFactory.release(config);
    }
}
