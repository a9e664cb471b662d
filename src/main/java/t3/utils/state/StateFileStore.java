/*
 * Persists each state as one file named by its id inside a state directory, guarded by an
 * exclusive lock on a .lock file so only one process uses the directory. checkAvailable creates
 * the directory and takes the lock; the other operations do nothing when isAvailable reports
 * false, and files whose names start with a dot are ignored when listing.
 */
package t3.utils.state;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.pmw.tinylog.Logger;

/** saves/loads application state to/from disk */
class StateFileStore extends StateStorage {
	
	/**
	 * Held for the lifetime of this store; its RandomAccessFile stays open, since closing the
	 * channel would release the lock.
	 */
	private FileLock lock;

	public StateFileStore(Path path, StateManager parent) {
		super(path, parent);
	}
	
	@Override
	protected boolean checkAvailable() {
		File statePath = getOrCreateDirectory();
		
		if (statePath == null) {
			return false;
		}
		
		try {
			File lockFile = new File(statePath, ".lock");
			lockFile.createNewFile();
			RandomAccessFile lockAccess = new RandomAccessFile(lockFile, "rw");
			FileLock acquired = null;
			try {
				// tryLock returns null when another program holds the lock; the file is then
				// closed and checkAvailable reports false.
				acquired = lockAccess.getChannel().tryLock();
			} finally {
				if (acquired == null) {
					lockAccess.close();
				}
			}
			lock = acquired;
		} catch (IOException e) {
			Logger.error(e);
			return false;
		}
		
		return lock != null;
	}

	@Override
	protected void prepare() {
		Logger.debug("deleting all state files from disk");
		// Deletion errors are only logged at debug level, so one undeletable file does not stop
		// the rest.
		listStateFiles().forEach(file -> { try {
			Files.delete(file);
		} catch (IOException e) {
			Logger.debug(e);
		}});
	}

	@Override
	public Map loadStates() {
		HashMap map = new HashMap();
		
		if (!StateManager.isEnabled()) {
			return map;
		}

		listStateFiles().forEach(path -> {
			State state = readState(path);

			if (state != null) {
				map.put(state.getId(), state);
				Logger.debug("loaded state {0} from disk", state);
			}
		});

		return map;
	}

	private Stream<Path> listStateFiles() {
		File path = getStateDirectory();
		
		if (path == null) {
			return Stream.empty();
		}

		// Lists regular files without recursing; names starting with a dot, such as .lock, are
		// skipped.
		return FileUtils.listFiles(path, null, false).stream().filter(f -> f.isFile() && !f.getName().startsWith(".")).map(File::toPath);
	}

	@Override
	public void saveState(State state) {
		File path = getStateDirectory();
		
		if (path == null) {
			return;
		}

		writeState(Paths.get(path.getAbsolutePath(), state.getId()), state);
	}

	@Override
	public void deleteState(String id) {
		File path = getStateDirectory();
		
		if (path == null) {
			return;
		}
		
		Logger.debug("removing state {0} from disk", id);
		Path target = Paths.get(path.getAbsolutePath(), id);
		
		try {
			if (Files.exists(target)) {
				Files.delete(target);
			}
		} catch (IOException e) {
			Logger.error(e);
		}
	}
	
	private File getStateDirectory() {
		if (!isAvailable()) {
			Logger.debug("application state storage is disabled, requires exclusive access");
			return null;
		}
		
		return getOrCreateDirectory();
	}
	
	/**
	 * Returns null if the path exists as a non-directory or cannot be created; createDirectories
	 * also creates missing parents.
	 */
	private File getOrCreateDirectory() {
		Path path = getPath();
		File file = path.toFile();
		
		if (file.isDirectory()) {
			return file;
		} else {
			if (file.exists()) {
				Logger.error("{0} already exists and is not a directory", file);
				return null;
			} else {
				try {
					path = Files.createDirectories(path);
					return path.toFile();
				} catch (IOException e) {
					Logger.error(e);
					return null;
				}
			}
		}
	}
	
}
