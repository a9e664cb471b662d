/*
 * Checks session restore across real program starts. It starts a MongoStubServer on a free port,
 * seeds shop.orders with three documents and then runs three JVMs one after the other on the same
 * temporary home. The first run, through StartupDriver, completes first start; the second,
 * SessionRestoreDriver "open", opens the What's New and orders tabs; the third, "report", only
 * prints what the restored window shows. Each run is judged by the marker lines it prints, and the
 * shared home carries settings and session state from one run to the next.
 */
package t3.dataman.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.MongoClient;

import stubs.MongoStubServer;

/**
 * Session restore from the program's start: a tab open in the main window when it closes is open
 * again at the next start. Each start runs in its own JVM, the first one through StartupDriver.
 */
class SessionRestoreTest {

    @TempDir
    Path home;

    @Test
    void aTabOpenAtCloseIsOpenAgainAtTheNextStart() throws Exception {
        // Port 0 lets the server choose a free port, which is read back with getPort for the
        // client and for the child JVMs.
        MongoStubServer server = MongoStubServer.start(0);
        try (MongoClient client = new MongoClient("127.0.0.1", server.getPort())) {
            client.getDatabase("shop").getCollection("orders").insertMany(
                    List.of(new Document("_id", 1), new Document("_id", 2), new Document("_id", 3)));
            // Completes first start so the later runs meet the main window directly; only the
            // success checks inside start apply to it.
            start(StartupDriver.class.getName());

            List<String> first = start(SessionRestoreDriver.class.getName(), "-Dmongo.port=" + server.getPort(), "open");
            assertTrue(first.contains("TAB What's New"), "What's New opened: " + first);
            assertTrue(first.contains("TAB orders"), "collection tab opened: " + first);

            // the connection opens again before the collection tab comes back with its documents
            List<String> second = start(SessionRestoreDriver.class.getName(), "-Dmongo.port=" + server.getPort(), "report");
            assertTrue(second.contains("TAB What's New"), "What's New reopened: " + second);
            assertTrue(second.contains("CONNECTION stand-in"), "connection reopened: " + second);
            // "Documents 1 to 3" matches the three seeded orders, so the restored tab has loaded
            // its documents.
            assertTrue(second.contains("TAB orders") && second.contains("DOCUMENTS Documents 1 to 3"), "collection tab reopened: " + second);
        } finally {
            server.stop();
        }
    }

    /** Runs the driver (with JVM options after it) in a new JVM on the home folder; gives its output once it has ended with 0. */
    private List<String> start(String driver, String... optionsAndArgs) throws Exception {
        // Uses the running JVM's own java executable, points user.home at the temporary folder and
        // passes the test's class path.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + home, "-cp", classPath()));
        List<String> rest = Arrays.asList(optionsAndArgs);
        // JVM options must come before the class name and program arguments after it:
        // ("-Dmongo.port=1234", "open") becomes java ... -Dmongo.port=1234 SessionRestoreDriver
        // open.
        rest.stream().filter(a -> a.startsWith("-D")).forEach(command::add);
        command.add(driver);
        rest.stream().filter(a -> !a.startsWith("-D")).forEach(command::add);
        // Output goes to a file with stderr merged into it, so no pipe needs draining while the
        // child runs.
        Path output = Files.createTempFile(home, "out", ".txt");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output.toFile()).start();
        // 150 seconds leaves room beyond the drivers' own 90-second limit.
        boolean ended = process.waitFor(150, TimeUnit.SECONDS);
        if (!ended) {
            process.destroyForcibly();
        }
        List<String> lines = Files.readAllLines(output, StandardCharsets.UTF_8);
        // The lines are read before the assertions so each failure message carries the child's
        // output.
        assertTrue(ended, "the program ended by itself: " + lines);
        assertEquals(0, process.exitValue(), "exit code: " + lines);
        // The drivers print MAIN-RETURNED only after the program's main has returned.
        assertTrue(lines.contains("MAIN-RETURNED"), "main returned: " + lines);
        return lines.stream().map(String::trim).collect(Collectors.toList());
    }

    /**
     * Joins the URLs of the test's class loader, when it is a URLClassLoader, with
     * java.class.path, so the child sees the classes the test sees.
     */
    private static String classPath() throws Exception {
        ClassLoader loader = SessionRestoreTest.class.getClassLoader();
        List<String> entries = new ArrayList<>();
        if (loader instanceof URLClassLoader) {
            for (URL url : ((URLClassLoader) loader).getURLs()) {
                entries.add(Path.of(url.toURI()).toString());
            }
        }
        entries.add(System.getProperty("java.class.path"));
        return String.join(File.pathSeparator, entries);
    }
}
