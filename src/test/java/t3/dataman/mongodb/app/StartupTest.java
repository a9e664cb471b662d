package t3.dataman.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start, from Studio3TApp.main to the open main window and back, on a fresh home folder. The
 * program runs in its own JVM (StartupDriver), so that the System.exit of a failed step ends that
 * JVM with its code instead of the test; the JVM must then end by itself once the main window
 * is closed.
 */
class StartupTest {

    @TempDir
    Path home;

    @Test
    void firstAndSecondStartOpenTheMainWindowAndEndCleanly() throws Exception {
        List<String> first = start();
        assertTrue(first.stream().anyMatch(l -> l.startsWith("STARTUP-DIALOG")), "first run shows the startup dialog: " + first);
        assertMainWindow(first);
        Path log = findFile(home, "log.txt");
        assertTrue(log != null, "log file written");

        List<String> second = start();
        assertFalse(second.stream().anyMatch(l -> l.startsWith("STARTUP-DIALOG")), "no startup dialog on a second run: " + second);
        assertMainWindow(second);
        String logText = Files.readString(log);
        assertFalse(logText.contains("Uncaught exception"), "no uncaught exception: " + logText);
    }

    private static void assertMainWindow(List<String> out) {
        assertTrue(out.stream().anyMatch(l -> l.startsWith("MAIN-WINDOW")), "main window opened: " + out);
        assertTrue(out.contains("MENU File") && out.contains("MENU Help"), "menu bar: " + out);
        assertTrue(out.contains("TOOL Connect") && out.contains("TOOL Disconnect"), "toolbar: " + out);
        assertTrue(out.contains("TREE"), "connection tree: " + out);
        assertTrue(out.contains("TAB Quickstart"), "Quickstart tab: " + out);
        assertTrue(out.contains("MAIN-RETURNED"), "main returned: " + out);
    }

    private static Path findFile(Path root, String name) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(p -> p.getFileName().toString().equals(name)).findFirst().orElse(null);
        }
    }

    /** Runs StartupDriver in a new JVM on the home folder; gives its output once it has ended with 0. */
    private List<String> start() throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        command.add("-Duser.home=" + home);
        command.add("-cp");
        command.add(classPath());
        command.add(StartupDriver.class.getName());
        Path output = Files.createTempFile(home, "out", ".txt");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output.toFile()).start();
        boolean ended = process.waitFor(150, TimeUnit.SECONDS);
        if (!ended) {
            process.destroyForcibly();
        }
        List<String> lines = Files.readAllLines(output, StandardCharsets.UTF_8);
        assertTrue(ended, "the program ended by itself: " + lines);
        assertEquals(0, process.exitValue(), "exit code: " + lines);
        return lines.stream().map(String::trim).collect(Collectors.toList());
    }

    private static String classPath() throws Exception {
        ClassLoader loader = StartupTest.class.getClassLoader();
        if (loader instanceof URLClassLoader) {
            List<String> entries = new ArrayList<>();
            for (URL url : ((URLClassLoader) loader).getURLs()) {
                entries.add(Path.of(url.toURI()).toString());
            }
            entries.add(System.getProperty("java.class.path"));
            return String.join(File.pathSeparator, entries);
        }
        return System.getProperty("java.class.path");
    }
}
