package app.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

import org.pmw.tinylog.Logger;

/**
 * Where the application keeps its files: the home folder ".3T" below the user's home directory,
 * the profile folder inside it that holds the settings, logs and state of this version, and the
 * profile folders of the older Core, Pro and Enterprise installs that the first start can import.
 * The user's home is read from "user.home" on each call.
 */
public final class AppPaths {
	private static final String HOME_FOLDER = ".3T";
	private static final String PROFILE_FOLDER = "dataman";

	private AppPaths() {
	}

	/**
	 * The home folder, created when missing; null when "user.home" is unset or the folder cannot
	 * be created, read and written.
	 */
	public static Path getUserHome() {
		String userHome = System.getProperty("user.home");
		if (userHome == null) {
			return null;
		}
		Path home = Paths.get(userHome, HOME_FOLDER);
		try {
			Files.createDirectories(home);
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Cannot create directory {0}", home);
			return null;
		}
		if (!Files.isReadable(home) || !Files.isWritable(home)) {
			return null;
		}
		return home;
	}

	/**
	 * The profile folder of this version inside the home folder, created when missing.
	 */
	public static Path newProfilePath() {
		Path home = getUserHome();
		if (home == null) {
			return null;
		}
		Path profile = home.resolve(PROFILE_FOLDER);
		try {
			Files.createDirectories(profile);
		} catch (IOException e) {
			Logger.error(e, "Cannot create directory {0}", profile);
			return null;
		}
		return profile;
	}

	/**
	 * The profile folder an older install of the given edition used; it may not exist.
	 */
	public static Path legacyPath(Edition edition) {
		String userHome = System.getProperty("user.home");
		if (userHome == null) {
			return null;
		}
		return Paths.get(userHome, HOME_FOLDER, PROFILE_FOLDER + "-" + edition.name().toLowerCase(Locale.ROOT));
	}

	/**
	 * A file or folder of the profile; null when there is no profile folder.
	 */
	public static Path resolve(String name) {
		Path profile = newProfilePath();
		return profile == null ? null : profile.resolve(name);
	}

	public static Path resolveFile(String name) {
		return resolve(name);
	}

	/**
	 * A file of the profile, e.g. the log file.
	 */
	public static Path getFilePath(String name) {
		return resolve(name);
	}

	/**
	 * A data folder of the profile, created when missing.
	 */
	public static Path getDataPath(String name) {
		Path path = resolve(name);
		if (path != null) {
			try {
				Files.createDirectories(path);
			} catch (IOException e) {
				Logger.error(e, "Cannot create directory {0}", path);
			}
		}
		return path;
	}
}
