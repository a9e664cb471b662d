package t3.utils.export.server;

/**
 * Told when a {@link ServerConnectionBox} has opened an SQL connection or has let it go.
 */
public interface ServerConnectionListener {

    void onConnected();

    void onDisconnected();
}
