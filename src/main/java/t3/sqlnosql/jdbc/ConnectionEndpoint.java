/*
 * Host and port to connect to, closeable with the connection.
 */
package t3.sqlnosql.jdbc;

public interface ConnectionEndpoint extends AutoCloseable {
    String getHost();

    int getPort();
}
