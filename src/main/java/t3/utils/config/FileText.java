package t3.utils.config;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;

/**
 * Values an administrator sets for this installation, e.g. "OracleJDBCDriverPath", read from the
 * file "managed.properties" in the home folder. A value found there locks the matching setting.
 */
public final class FileText {
	private static final String FILE_NAME = "managed.properties";

	private FileText() {
	}

	/**
	 * The managed value of the key, or null when there is none.
	 */
	public static String readString(String key) {
		Path home = AppPaths.getUserHome();
		if (key == null || home == null) {
			return null;
		}
		Path file = home.resolve(FILE_NAME);
		if (!Files.isRegularFile(file)) {
			return null;
		}
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (IOException e) {
			Logger.error(e, "Cannot read {0}", file);
			return null;
		}
		String value = properties.getProperty(key);
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}
}
