/*
 * Manages per-driver folders of JDBC driver files under one root directory. Each SqlDriver maps to
 * a fixed subfolder. installDriver replaces a folder's contents with one copied file, and
 * listDriverFiles collects an optional configured path plus the folder's entries. cleanDriver
 * empties a folder, and clearAll removes the whole root.
 */
package db.sqlnosql;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;

import t3.utils.config.FileText;

class DriverDirectory {
    private final Path rootDirectory;

    public DriverDirectory(Path path) {
        this.rootDirectory = path;
    }

    public void installDriver(SqlDriver driver, Path fileToInstall) throws IOException {
        Path driverFolder = driverFolder(driver);
        // Deleting first leaves only the newly copied file in the folder, so an older jar is
        // removed before the new one is copied in.
        FileUtils.deleteDirectory(driverFolder.toFile());
        Files.createDirectories(driverFolder);
        FileUtils.copyFileToDirectory(fileToInstall.toFile(), driverFolder.toFile());
    }

    /**
     * Only the Oracle class name has a configured-path key; every other driver gets null.
     */
    private String driverPathKey(String driver) {
        if ("oracle.jdbc.OracleDriver".equals(driver))
            return "OracleJDBCDriverPath";
        return null;
    }

    public List listDriverFiles(SqlDriver driver) throws IOException {
        List files = new LinkedList();

        // driver file stored under the driver's path key, if any
        var newPath = FileText.readString(driverPathKey(driver.getClassName()));
        // A null result, or a path that does not exist on disk, adds nothing to the list.
        if (null != newPath) {
            Path path = Paths.get(newPath);
            if (Files.exists(path))
                files.add(path);
        }


        var driverFolder = driverFolder(driver);
        if (Files.exists(driverFolder)) {
            // Try-with-resources closes the directory stream. Files.list reports later read errors
            // as UncheckedIOException, which is unwrapped here so callers see the declared
            // IOException.
            try (Stream<Path> stream = Files.list(driverFolder)) {
                files.addAll(stream.collect(Collectors.toList()));
            } catch (UncheckedIOException e) {
                throw e.getCause();
            }
        }
        return files;
    }


    public void cleanDriver(SqlDriver driver) throws IOException {
        var driverFolder = driverFolder(driver);
        // cleanDirectory removes the folder's contents but keeps the folder itself.
        if (Files.exists(driverFolder))
            FileUtils.cleanDirectory(driverFolder.toFile());
    }

    public void clearAll() throws IOException {
        FileUtils.deleteDirectory(rootDirectory.toFile());
    }

    private Path driverFolder(SqlDriver driver) {
        String folder;
        switch (driver) {
            case MYSQL_DRIVER:
                folder = "mysql";
                break;
            case MSSQL_DRIVER:
                folder = "mssql";
                break;
            case ORACLE_DRIVER:
                folder = "oracle";
                break;
            case POSTGRE_DRIVER:
                folder = "postgres";
                break;
            default:
                // SYBASE has no folder, so installDriver, listDriverFiles and cleanDriver throw
                // UnsupportedOperationException for it.
                throw new UnsupportedOperationException();
        }
        return rootDirectory.resolve(folder);
    }
}
