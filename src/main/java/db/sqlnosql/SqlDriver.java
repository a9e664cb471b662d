/*
 * Lists the supported JDBC drivers with a display name and driver class, whether the driver is
 * bundled, and for unbundled drivers a download page and jar file name. checkAvailable loads
 * unbundled drivers through JdbcDriverRegistry and checks bundled ones by looking up their class.
 */
package db.sqlnosql;

import java.io.IOException;

import org.pmw.tinylog.Logger;

public enum SqlDriver {
    MYSQL_DRIVER("MariaDB JDBC Driver", "org.mariadb.jdbc.Driver", true, null, null),
    MSSQL_DRIVER("MSSQL JDBC Driver", "net.sourceforge.jtds.jdbc.Driver", true, null, null),
    ORACLE_DRIVER(
            "Oracle JDBC Driver", "oracle.jdbc.OracleDriver", false,
            "https://www.oracle.com/technetwork/database/application-development/jdbc/downloads/index.html",
            "ojdbc8.jar"),
    POSTGRE_DRIVER("PostgreSQL JDBC Driver", "org.postgresql.Driver", true, null, null),
    /**
     * SYBASE reuses the jTDS class of MSSQL_DRIVER, but DriverDirectory maps no folder for it.
     */
    SYBASE("Sybase JDBC Driver", "net.sourceforge.jtds.jdbc.Driver", true, null, null);


    private final String className;
    private final String displayName;
    private final boolean isBundled;
    private final String downloadPage;
    private String jarFileName;

    SqlDriver(final String displayName, final String className, boolean bundled, String downloadPage, String jarFileName) {
        this.displayName = displayName;
        this.className = className;
        isBundled = bundled;
        this.downloadPage = downloadPage;
        this.jarFileName = jarFileName;
    }

    public String getClassName() {
        return className;
    }

    public boolean isBundled() {
        return isBundled;
    }

    public boolean checkAvailable() {
        if (!isBundled) {
            try {
                // For unbundled drivers the registry's answer is final; an IOException is logged
                // and counts as unavailable.
                return JdbcDriverRegistry.getInstance().loadDriver(this);
            } catch (IOException e) {
                Logger.error(e);
                return false;
            }
        }
        try {
            // Catching Throwable also covers linkage errors such as NoClassDefFoundError, which
            // are not Exceptions.
            Class.forName(className);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDownloadPage() {
        return downloadPage;
    }

    public String getJarFileName() {
        return jarFileName;
    }
}
