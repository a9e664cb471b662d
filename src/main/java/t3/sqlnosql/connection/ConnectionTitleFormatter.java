/*
 * Supplies the title text for a SQL connection, one value per position of the ValueSource
 * interface, so that SqlConnectionInfo.getTitle can let its SqlFormat choose a title by visiting
 * this object. Every position except the tertiary one yields "user @ host" built from the first
 * node; the tertiary one yields "service @ host". All of them read the connection info passed in
 * when they are called, so titles follow later edits to that info.
 */
package t3.sqlnosql.connection;

import java.util.List;

import db.sqlnosql.ValueSource;
import t3.utils.connman.model.ConnectionHandle;

/**
 * Builds the display title of a SQL connection for each SQL format.
 */
class ConnectionTitleFormatter implements ValueSource {

    final SqlConnectionInfo connectionInfo;

    ConnectionTitleFormatter(SqlConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    private String formatUserTitle() {
        final List<ConnectionHandle> nodes = connectionInfo.getNodes();

        // Without a node there is no host to show, so the title is empty instead of failing on
        // get(0); getServiceTitle follows the same rule.
        if (nodes == null || nodes.size() == 0) {
            return "";
        }

        return String.format("%s @ %s", connectionInfo.getUserName(), nodes.get(0).getHost());
    }

    public String getPlainTitle() {
        return formatUserTitle();
    }

    public String getCompactTitle() {
        return formatUserTitle();
    }

    public String getServiceTitle() {
        final List<ConnectionHandle> nodes = connectionInfo.getNodes();

        if (nodes == null || nodes.size() == 0) {
            return "";
        }

        return String.format("%s @ %s", connectionInfo.getServiceName(), nodes.get(0).getHost());
    }

    public String getLongTitle() {
        return formatUserTitle();
    }

    public String getFullTitle() {
        return formatUserTitle();
    }

    @Override
    public Object getQuinary() {
        return getFullTitle();
    }

    @Override
    public Object getQuaternary() {
        return getLongTitle();
    }

    @Override
    public Object getTertiary() {
        return getServiceTitle();
    }

    @Override
    public Object getSecondary() {
        return getCompactTitle();
    }

    @Override
    public Object getPrimary() {
        return getPlainTitle();
    }
}
