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
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.Links;

/**
 * The start, from Studio3TApp.main to the open main window and back, on a fresh home folder, and
 * what the main window opens outside itself: the Help links and a development build's monitor. The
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

    @Test
    void helpLinksOpenInTheSystemBrowser() throws Exception {
        // the system's handler of https links is a script that writes down each address it gets
        Path launched = home.resolve("launched.txt");
        Path browser = home.resolve("browser.sh");
        Files.writeString(browser, "#!/bin/sh\necho \"$1\" >> " + launched + "\n");
        assertTrue(browser.toFile().setExecutable(true));
        Path applications = Files.createDirectories(home.resolve("data/applications"));
        Files.writeString(applications.resolve("browser.desktop"),
                "[Desktop Entry]\nType=Application\nName=Browser\nExec=" + browser + " %u\n");
        Path config = Files.createDirectories(home.resolve("config"));
        Files.writeString(config.resolve("mimeapps.list"), "[Default Applications]\nx-scheme-handler/https=browser.desktop\n");

        assertMainWindow(start(null, Map.of("XDG_DATA_HOME", home.resolve("data").toString(), "XDG_CONFIG_HOME", config.toString()), List.of(), List.of("help")));
        List<String> expected = Stream.of(Links.KNOWLEDGE_BASE, Links.ANALYTICS_GETTING_STARTED, Links.ANALYTICS_HOWTO_QUERY_WITH_SQL,
                Links.MIGRATION_FROM_SQL_TUTORIAL, Links.ANALYTICS_HOWTO_INSTALL_LICENSE).map(Links::getUrl).sorted().collect(Collectors.toList());
        List<String> opened = List.of();
        for (int i = 0; i < 50 && opened.size() < expected.size(); i++) {
            Thread.sleep(200);
            opened = Files.exists(launched) ? Files.readAllLines(launched).stream().sorted().collect(Collectors.toList()) : List.of();
        }
        assertEquals(expected, opened);
    }

    @Test
    void developmentBuildRunsUnderTheNativeResourceMonitor() throws Exception {
        // the version a development build is stamped with comes first on the class path
        Path build = home.resolve("build");
        Files.writeString(Files.createDirectories(build.resolve("app/utils")).resolve("version.properties"), "version=100.0.0\n");
        List<String> out = start(build, Map.of(), List.of("-DshowSwtNativeResourceMonitor=true"), List.of());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("RESOURCE-MONITOR")), "resource monitor listed allocations: " + out);
        assertMainWindow(out);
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

    private List<String> start() throws Exception {
        return start(null, Map.of(), List.of(), List.of());
    }

    /**
     * Runs StartupDriver in a new JVM on the home folder, with the folder first on the class path
     * if given, the environment, the JVM options and the driver's arguments; gives its
     * output once it has ended with 0.
     */
    private List<String> start(Path classFolder, Map<String, String> environment, List<String> jvmOptions, List<String> arguments)
            throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        command.add("-Duser.home=" + home);
        command.addAll(jvmOptions);
        command.add("-cp");
        command.add((classFolder == null ? "" : classFolder + File.pathSeparator) + classPath());
        command.add(StartupDriver.class.getName());
        command.addAll(arguments);
        Path output = Files.createTempFile(home, "out", ".txt");
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output.toFile());
        builder.environment().putAll(environment);
        Process process = builder.start();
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
