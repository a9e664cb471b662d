/*
 * Resolves the relative path against the profile folder anew on each read and write, then hands
 * the bytes to a fresh FileStorage.
 */
package t3.utils.settings;

import java.io.IOException;
import java.nio.file.Path;

import app.utils.AppPaths;

/**
 * Storage in a file of the profile folder, named by a relative path.
 */
final class NamedStorage implements StorageBackend {
	private final String path;

	NamedStorage(String path) {
		this.path = path;
	}

	private FileStorage file() throws IOException {
		Path resolved = AppPaths.resolve(path);
		// Without a profile folder the call fails with IOException instead of writing anywhere
		// else.
		if (resolved == null) {
			throw new IOException("No profile folder for " + path);
		}
		return new FileStorage(resolved.toFile());
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		file().write(buffer);
	}

	@Override
	public byte[] read() throws IOException {
		return file().read();
	}
}
