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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Session restore from the program's start: a tab open in the main window when it closes is open
 * again at the next start. Each start runs in its own JVM, the first one through StartupDriver.
 */
class SessionRestoreTest {

    @TempDir
    Path home;

    @Test
    void aTabOpenAtCloseIsOpenAgainAtTheNextStart() throws Exception {
        start(StartupDriver.class.getName());

        List<String> first = start(SessionRestoreDriver.class.getName(), "open");
        assertTrue(first.contains("TAB What's New"), "What's New opened: " + first);

        List<String> second = start(SessionRestoreDriver.class.getName(), "report");
        assertTrue(second.contains("TAB What's New"), "What's New reopened: " + second);
    }

    /** Runs the driver in a new JVM on the home folder; gives its output once it has ended with 0. */
    private List<String> start(String... driverAndArgs) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + home, "-cp", classPath()));
        command.addAll(Arrays.asList(driverAndArgs));
        Path output = Files.createTempFile(home, "out", ".txt");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output.toFile()).start();
        boolean ended = process.waitFor(150, TimeUnit.SECONDS);
        if (!ended) {
            process.destroyForcibly();
        }
        List<String> lines = Files.readAllLines(output, StandardCharsets.UTF_8);
        assertTrue(ended, "the program ended by itself: " + lines);
        assertEquals(0, process.exitValue(), "exit code: " + lines);
        assertTrue(lines.contains("MAIN-RETURNED"), "main returned: " + lines);
        return lines.stream().map(String::trim).collect(Collectors.toList());
    }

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
