/*
 * Holds the settings of one SQL connection on top of the shared connection info: format, database,
 * service name, role and custom properties. It registers its XStream converter and alias for
 * persistence, copies settings between instances, and opens a database through a connector that
 * its SqlFormat builds. The title comes from a ConnectionTitleFormatter bound to this instance and
 * is chosen when the format visits it.
 */
package t3.sqlnosql.connection;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import db.sqlnosql.SqlFormat;
import db.sqlnosql.ValueSource;
import t3.sqlnosql.jdbc.Connector;
import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionListener;
import t3.utils.connman.ManagedConnection;
import t3.utils.connman.model.ConnectionHandle;

public class SqlConnectionInfo extends ConnectionInfo {

    /**
     * These defaults give a new instance the MySQL format and empty text fields instead of nulls.
     */
    protected SqlFormat sqlFormat = SqlFormat.MYSQL;
    protected String database = "";
    protected String serviceName = "";
    /**
     * The role is kept as its string form, which the converter persists as raw text; getRole and
     * setRole convert it through ConnectionRole.
     */
    protected String role = "";

    Map customProperties = new HashMap();
    /**
     * The formatter is built once per instance and survives copySettings, because it reads this
     * object's fields at call time.
     */
    protected final ValueSource connectionTitles = new ConnectionTitleFormatter(this);

    public SqlConnectionInfo() {

    }

    public SqlConnectionInfo(SqlConnectionInfo other) {
        copySettings(other, true);
    }

    public static void registerConverters(XStream xs) {
        xs.registerConverter(new SqlConnectionInfoConverter());
        xs.aliasType("SCI", SqlConnectionInfo.class);
    }

    /**
     * Base settings are copied through the superclass first, then the SQL fields. Custom
     * properties go into a new HashMap, so adding or removing a property on one instance does not
     * change the other. Any other ConnectionInfo type is rejected.
     */
    public SqlConnectionInfo copySettings(ConnectionInfo src, boolean fully) {
        if (!(src instanceof SqlConnectionInfo)) {
            throw new IllegalArgumentException("Can only copy from a SqlConnectionInfo");
        }
        super.copyFrom(src, fully);
        SqlConnectionInfo other = (SqlConnectionInfo) src;

        sqlFormat = other.sqlFormat;
        database = other.database;
        serviceName = other.serviceName;
        role = other.role;
        customProperties = new HashMap(other.customProperties);

        return this;
    }

    public Connector openConnection(ConnectionListener listener) {
        return sqlFormat.createConnectionBuilder().setConfig(this).setListener(listener);
    }

    public void attachNode(ConnectionHandle connectionHandle) {
        super.addNode(connectionHandle);
    }

    public ConnectionHandle getFirstNode() {
        final List<ConnectionHandle> nodes = getNodes();
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public SqlFormat getSqlFormat() {
        return sqlFormat;
    }

    public void setSqlFormat(SqlFormat sqlFormat) {
        this.sqlFormat = sqlFormat;
    }

    public ConnectionRole getRole() {
        return ConnectionRole.fromRoleString(role);
    }

    public void setRole(ConnectionRole role) {
        this.role = role.toRoleString();
    }

    public Map getCustomProperties() {
        return customProperties;
    }

    @Override
    public String getTitle() {
        return (String) sqlFormat.visit(connectionTitles);
    }

    /**
     * Builds a connector with no listener and opens it at once; getConnection delegates here.
     */
    public JdbcDatabase buildConnection() throws ConnectionException {
        return openConnection(null).open();
    }

    @Override
    public String toString() {
        return "[" + getName() + "]";
    }

    @Override
    public ManagedConnection getConnection() throws ConnectionException {
        return buildConnection();
    }

    @Override
    public ConnectionInfo copyFrom(ConnectionInfo src, boolean fully) {
        // Routed to copySettings so that copies made through the base type also carry the SQL
        // fields.
        return copySettings(src, fully);
    }
}
