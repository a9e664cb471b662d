package app.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * Reads and writes a map of settings as an XML file (see XmlSerializer). Writing goes through a
 * temporary file, so a failed write leaves the old file intact.
 */
public final class MapFiles {
	private MapFiles() {
	}

	/**
	 * The map stored in the file; null when the file is missing or cannot be read.
	 */
	public static Map readMap(Path file) {
		if (file == null || !Files.isRegularFile(file)) {
			return null;
		}
		try (InputStream in = Files.newInputStream(file)) {
			Object value = XmlSerializer.fromXML(in);
			if (value instanceof Map) {
				return (Map) value;
			}
			Logger.warn("{0} does not hold a map", file);
		} catch (Exception e) {
			Logger.error(e, "Cannot read {0}", file);
		}
		return null;
	}

	/**
	 * Writes the map to the file; false when that failed.
	 */
	public static boolean writeMap(Path file, Map map) {
		if (file == null) {
			return false;
		}
		try {
			Files.createDirectories(file.toAbsolutePath().getParent());
			Path temp = file.resolveSibling(file.getFileName() + ".tmp");
			Files.write(temp, XmlSerializer.toXML(map).getBytes(StandardCharsets.UTF_8));
			Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			Logger.error(e, "Cannot write {0}", file);
			return false;
		}
	}

	/**
	 * Like readMap, but gives an empty map instead of null.
	 */
	public static Map load(Path file) {
		Map map = readMap(file);
		return map != null ? map : new LinkedHashMap();
	}

	public static void save(Path file, Map map) {
		writeMap(file, map);
	}
}
