/*
 * Loads JDBC drivers from JAR files kept in a per-user driver directory and registers each one
 * with DriverManager inside a DriverWrapper. getInstance creates one shared registry lazily, under
 * the user's home with a separate folder in test mode; forPath builds a standalone registry. Each
 * class loader opened for a driver is kept in a multimap keyed by driver. removeDriver uses it to
 * deregister the driver's wrappers, close those loaders and clean its files. unregisterAll repeats
 * this for every recorded driver and then clears the directory. addDriver checks that a JAR can
 * supply the driver class before replacing any installed copy.
 */
package db.sqlnosql;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.Consumers;

public class JdbcDriverRegistry {

    /**
     * A loader is recorded here under its driver even when the class is then not found, so
     * removeDriver can still close it.
     */
    private final ListMultimap driverClassLoaders;
    private final DriverDirectory registry;
    private static JdbcDriverRegistry instance;

    public static JdbcDriverRegistry getInstance() {
        if (instance == null) {
            Path basePath;

            if (Consumers.isTestMode()) {
                basePath = Paths.get(System.getProperty("user.home"), ".3T", "UserProvidedDriverRegistryTest");
            } else {
                basePath = Paths.get(System.getProperty("user.home"), ".3T", "user-provided-drivers");
            }

            instance = new JdbcDriverRegistry(new DriverDirectory(basePath));
        }
        return instance;
    }

    static JdbcDriverRegistry forPath(Path basePath) {
        return new JdbcDriverRegistry(new DriverDirectory(basePath));
    }

    private JdbcDriverRegistry(DriverDirectory registry) {
        this.driverClassLoaders = ArrayListMultimap.create();
        this.registry = registry;
    }

    /**
     * Opens a class loader as a side effect, which stays recorded until removeDriver is called for
     * this driver.
     */
    public boolean canLoadDriver(Path path, SqlDriver driver) {
        return loadDriverClass(path, driver) != null;
    }

    private Class loadDriverClass(Path path, SqlDriver driver) {
        Class cls;
        try {
            URLClassLoader loader = new URLClassLoader(new URL[]{path.toUri().toURL()});
            this.driverClassLoaders.put(driver, loader);
            // Passing false loads the class without running its static initializer.
            cls = Class.forName(driver.getClassName(), false, loader);
        } catch (MalformedURLException | ClassNotFoundException | UnsupportedClassVersionError e) {
            Logger.debug(e);
            return null;
        }
        return cls;
    }

    /**
     * Returns true at once if a wrapper for this driver class is already registered. Otherwise it
     * tries each installed file in the order listDriverFiles gives and stops at the first one that
     * registers. It returns false when the list is empty or every file fails.
     */
    public boolean loadDriver(SqlDriver driver) throws IOException {
        if (isRegisteredWithManager(driver)) return true;

        List paths = this.registry.listDriverFiles(driver);
        Iterator pathIterator = paths.iterator();

        Path path;
        do {
            if (!pathIterator.hasNext()) return false;
            path = (Path) pathIterator.next();
        } while (!registerFromPath(driver, path));

        return true;
    }

    /**
     * Only wrappers count, so a same-class driver registered directly with DriverManager is
     * ignored.
     */
    private static boolean isRegisteredWithManager(SqlDriver sqlDriver) {
        Enumeration drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) {
            Driver driver = (Driver) drivers.nextElement();
            if (driver instanceof DriverWrapper && ((DriverWrapper) driver).matchesClassName(sqlDriver.getClassName())) return true;
        }
        return false;
    }

    /**
     * A null path is skipped. The class is created with its no-argument constructor and registered
     * through a DriverWrapper. Errors are logged and turned into false, so loadDriver moves on to
     * the next file.
     */
    private boolean registerFromPath(SqlDriver driver, Path path) {
        if (path == null) return false;

        Class cls = this.loadDriverClass(path, driver);
        if (cls == null) return false;

        try {
            Driver driverInstance = (Driver) cls.newInstance();
            DriverWrapper wrapper = new DriverWrapper(driverInstance);
            DriverManager.registerDriver(wrapper);
            return true;
        } catch (InstantiationException | IllegalAccessException | SQLException e) {
            Logger.error(e);
            return false;
        }
    }


    /**
     * Throws IllegalArgumentException when the JAR cannot provide the driver class. Otherwise the
     * driver's current registration, loaders and files are removed before the new file is
     * installed. Registration itself happens later, in loadDriver.
     */
    public void addDriver(SqlDriver driver, Path path) throws IOException, SQLException {
        if (!canLoadDriver(path, driver)) {
            throw new IllegalArgumentException(String.format("%s does not seem to be a JAR file containing %s",
                    path, driver.getDisplayName()));
        }

        removeDriver(driver);
        this.registry.installDriver(driver, path);

    }

    public void unregisterAll() throws SQLException, IOException {
        // Copies the keys first, because removeDriver changes the multimap while it is being
        // walked.
        HashSet<SqlDriver> keys = new HashSet(this.driverClassLoaders.keySet());
        Iterator keyIterator = keys.iterator();

        while (keyIterator.hasNext()) {
            SqlDriver driver = (SqlDriver) keyIterator.next();
            this.removeDriver(driver);
        }
        this.registry.clearAll();
    }

    public void removeDriver(SqlDriver driver) throws SQLException, IOException {
        // Works on a snapshot of DriverManager's list, so deregistering does not change the list
        // being walked.
        Iterator registeredIterator = Collections.list(DriverManager.getDrivers()).iterator();

        Driver registered;
        while (registeredIterator.hasNext()) {
            registered = (Driver) registeredIterator.next();
            if (registered instanceof DriverWrapper && ((DriverWrapper) registered).matchesClassName(driver.getClassName())) {
                DriverManager.deregisterDriver(registered);
            }
        }

        Iterator<URLClassLoader> loaderIterator = (driverClassLoaders.get(driver)).iterator();
        while (loaderIterator.hasNext()) {
            URLClassLoader ucl = (URLClassLoader) loaderIterator.next();
            // A loader that fails to close is logged, and the rest are still closed.
            try {
                ucl.close();
            } catch (Exception e) {
                Logger.warn(e);
            }
        }

        this.driverClassLoaders.removeAll(driver);
        this.registry.cleanDriver(driver);
    }

}
