/*
 * Finds the executables of the MongoDB tools and builds the bindings that wrap them. Bundled paths
 * are built from the working directory, the version's folder and a file name that gets ".exe" on
 * Windows. PATH lookup walks the environment's directories in order and falls back to the bare
 * tool name.
 */
package t3.utils.executables;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.utils.Platform;

/**
 * Finds the executables of the MongoDB tools: bundled ones in the folder "mongodb-tools/<version>/bin"
 * of the directory the application runs from, and those on the PATH.
 */
public final class EnvironmentUtils {
	private static final String BUNDLED_FOLDER = "mongodb-tools";

	private EnvironmentUtils() {
	}

	private static String executableName(String toolName) {
		return Platform.isWindows() ? toolName + ".exe" : toolName;
	}

	private static Path bundledPath(String toolName, ToolVersion version) {
		// For example, "mongodump" with V4_2 on Windows gives
		// <user.dir>/mongodb-tools/4.2/bin/mongodump.exe, resolved against the working directory.
		return Paths.get(System.getProperty("user.dir"), BUNDLED_FOLDER, version.getFolder(), "bin", executableName(toolName));
	}

	/**
	 * True when the tool is bundled in any version.
	 */
	public static boolean isBundledAvailable(String toolName) {
		for (ToolVersion version : ToolVersion.values()) {
			if (Files.isRegularFile(bundledPath(toolName, version))) {
				return true;
			}
		}
		return false;
	}

	public static Binding bundledBinding(String toolName, ToolVersion version) {
		// A null version falls back to AUTO, which uses the newest version's folder.
		ToolVersion chosen = version == null ? ToolVersion.AUTO : version;
		return new BundledBinding(toolName, chosen, bundledPath(toolName, chosen));
	}

	public static Binding pathBinding(String toolName) {
		return new PathBinding(toolName);
	}

	public static Binding customPathBinding(String toolName, String path) {
		return new CustomPathBinding(toolName, path);
	}

	/**
	 * Returns the first executable file with the tool's name, in PATH order, skipping empty
	 * entries such as the one in "a::b". The bare name is returned when nothing matches, so the
	 * system resolves it at launch.
	 */
	static String findOnPath(String toolName) {
		String name = executableName(toolName);
		String path = System.getenv("PATH");
		if (path != null) {
			for (String dir : path.split(File.pathSeparator)) {
				if (!dir.isEmpty()) {
					Path candidate = Paths.get(dir, name);
					if (Files.isExecutable(candidate)) {
						return candidate.toString();
					}
				}
			}
		}
		return name;
	}
}
