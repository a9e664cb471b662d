/*
 * A write replaces the whole file after creating any missing parent folders, and a read returns
 * the whole file at once.
 */
package t3.utils.settings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Storage in one file; a missing file reads as empty.
 */
final class FileStorage implements StorageBackend {
	private final File file;

	FileStorage(File file) {
		this.file = file;
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		// The absolute form gives even a bare relative name a parent folder to create.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			Files.createDirectories(parent.toPath());
		}
		Files.write(file.toPath(), buffer);
	}

	@Override
	public byte[] read() throws IOException {
		return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
	}
}
