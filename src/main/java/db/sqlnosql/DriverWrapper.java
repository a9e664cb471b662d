/*
 * Wraps a JDBC Driver and forwards each Driver method to it unchanged. It adds matchesClassName,
 * which compares the wrapped driver's exact runtime class name with a given name.
 */
package db.sqlnosql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Delegates every call to the wrapped driver.
 */
class DriverWrapper implements Driver {
    private final Driver driver;

    public DriverWrapper(Driver driver) {
        this.driver = driver;
    }

    public boolean matchesClassName(String className) {
        // The comparison uses the runtime class's binary name, such as "org.postgresql.Driver"; a
        // subclass has a different name and so does not match.
        return driver.getClass().getName().equals(className);
    }

    public Connection connect(String s, Properties properties) throws SQLException {
        return driver.connect(s, properties);
    }

    public boolean acceptsURL(String s) throws SQLException {
        return driver.acceptsURL(s);
    }

    public DriverPropertyInfo[] getPropertyInfo(String s, Properties properties) throws SQLException {
        return driver.getPropertyInfo(s, properties);
    }

    public int getMajorVersion() {
        return driver.getMajorVersion();
    }

    public int getMinorVersion() {
        return driver.getMinorVersion();
    }

    public boolean jdbcCompliant() {
        return driver.jdbcCompliant();
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return driver.getParentLogger();
    }
}
