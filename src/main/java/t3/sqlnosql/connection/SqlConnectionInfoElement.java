/*
 * Gives the shared converter a per-read holder whose fresh SqlConnectionInfo receives the
 * unmarshalled fields. getConnectionInfo returns that same instance every time, and finishing is
 * left to the base class.
 */
package t3.sqlnosql.connection;

import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionInfoElement;

public class SqlConnectionInfoElement extends ConnectionInfoElement {

    private final SqlConnectionInfo info = new SqlConnectionInfo();
    final SqlConnectionInfoConverter owner;

    public SqlConnectionInfoElement(final SqlConnectionInfoConverter owner, final String name) {
        super(owner, name);
        this.owner = owner;
    }


    @Override
    public ConnectionInfo getConnectionInfo() {
        return info;
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }
}
