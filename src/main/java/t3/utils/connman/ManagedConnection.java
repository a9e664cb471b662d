package t3.utils.connman;

/**
 * A live connection opened from a saved connection; the opener closes it.
 */
public interface ManagedConnection extends AutoCloseable
{
	boolean isClosed();
}
