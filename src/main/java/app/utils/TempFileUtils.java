package app.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Temporary files that hand text to the external tools (a query for mongodump, for example).
 */
public final class TempFileUtils {

	private TempFileUtils() {
	}

	/**
	 * A new file in the temporary folder holding the text in UTF-8.
	 */
	public static File writeTempFile(String content, String prefix, String suffix) throws IOException {
		File file = File.createTempFile(prefix, suffix);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
