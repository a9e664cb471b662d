package t3.utils.connman;

/**
 * Listener handed to a connection being opened from a saved connection.
 */
public interface ConnectionListener extends Listener2
{
}
