package t3.utils.ssh;

import java.io.Closeable;

/**
 * An open SSH tunnel: connections to its local end reach the remote server through the SSH
 * server.
 */
public interface SshTunnel extends Closeable
{
	String getLocalHost();

	int getLocalPort();
}
