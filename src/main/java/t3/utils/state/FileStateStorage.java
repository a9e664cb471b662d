/*
 * Keeps application states as entries of one zip archive on disk, guarded by an exclusive lock on
 * a sibling ".lock" file. checkAvailable takes that lock, and every other operation does nothing
 * unless isAvailable is true. Each load, save or delete opens the archive as a zip file system,
 * works on root entries named by state id, and closes it again, which is when changes reach the
 * disk.
 */
package t3.utils.state;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * Implementation of state storage that uses a single file on disk.
 */
class FileStateStorage extends StateStorage {
	
	/**
	 * On success this is held for the life of the object, and its channel stays open because
	 * closing the channel would release the lock.
	 */
	private FileLock lockHandle = null;
	
	public FileStateStorage(Path file, StateManager manager) {
		super(file, manager);
	}
	
	@Override
	protected boolean checkAvailable() {
		try {
			// Example: a state file /x/state.zip gets the lock file /x/state.zip.lock;
			// createNewFile does nothing if that file already exists.
			File lockfile = new File(getPath().toAbsolutePath().toString() + ".lock");
			lockfile.createNewFile();
			
			FileChannel channel = (new RandomAccessFile(lockfile, "rw")).getChannel();
			try {
				// tryLock returns null when another process holds the lock; the channel is closed
				// on that path and before any exception is rethrown.
				lockHandle = channel.tryLock();
			} catch (IOException | RuntimeException e) {
				channel.close();
				throw e;
			}
			if (lockHandle == null) {
				channel.close();
			}
			return lockHandle != null;
		} catch (IOException e) {
			Logger.error(e);
			return false;
		}
	}
	
	@Override
	public void prepare() {
		if (!isAvailable()) {
			Logger.debug("application state storage is disabled, requires exclusive access");
			return;
		}

		Logger.debug("removing application state file");
		try {
			// Removes the archive while the lock is held; if the file is absent, Files.delete
			// raises NoSuchFileException, which is logged.
			Files.delete(getPath());
		} catch (IOException e) {
			Logger.error(e);
		}
	}
	
	@Override
	public Map loadStates() {
		Map result = new HashMap();
		
		if (!StateManager.isEnabled()) {
			return result;
		}
		
		FileSystem fs = openFileSystem();
		if (fs == null) {
			return result;
		}
		
		try {
			Iterator<Path> rootIter = fs.getRootDirectories().iterator();
			while (rootIter.hasNext()) {
				// readState parses each root entry. Entries for which it returns null are skipped,
				// and a later entry with the same id replaces an earlier one in the map.
				Files.list(rootIter.next()).forEach(path -> {
					State state = readState(path);
					if (state != null) {
						result.put(state.getId(), state);
						Logger.debug("loaded state {0} from disk", state);
					}
				});
			}
		} catch (IOException e) {
			Logger.error(e, "unable to traverse application state file");
		} finally {
			closeFileSystem(fs);
		}
		
		return result;
	}

	/** Persist new state to disk. */
	@Override
	public void saveState(State state) {
		FileSystem fs = openFileSystem();
		if (fs == null) {
			return;
		}

		Path path = fs.getPath(state.getId());
		try {
			writeState(path, state);
		} finally {
			closeFileSystem(fs);
		}
		
	}

	/** Attempt to delete saved state from disk. */
	@Override
	public void deleteState(String id) {
		FileSystem fs = openFileSystem();
		if (fs == null) {
			return;
		}

		Logger.debug("removing state {0} from disk", id);
		try {
			Path path = fs.getPath(id);
			if (Files.exists(path)) {
				Files.delete(path);
			}
		} catch (IOException e) {
			Logger.error(e);
		} finally {
			closeFileSystem(fs);
		}
	}
	
	private FileSystem openFileSystem() {
		if (!isAvailable()) {
			Logger.debug("application state storage is disabled, requires exclusive access");
			return null;
		}

		FileSystem fs = null;
		URI soruce = URI.create("jar:" + getPath().toFile().toURI().toString());
		try {
			// The jar: scheme on the file URI selects the zip file system provider, and
			// "create"="true" makes a new empty archive when none exists.
			fs = FileSystems.newFileSystem(soruce, ImmutableMap.of("create", "true"));
		} catch (IOException e) {
			Logger.error(e, "unable to open application state file");
			try {
				// An archive that exists but cannot be opened is deleted and opened once more as a
				// new one; if the file is absent, or the retry fails, fs stays null.
				if (Files.exists(getPath())) {
					Files.delete(getPath());
					fs = FileSystems.newFileSystem(soruce, ImmutableMap.of("create", "true"));
				}
			} catch (IOException e1) {
				Logger.error(e1, "unable to create application state file");
			}
		}
		return fs;
	}
	
	/**
	 * A zip file system writes its changes to disk on close. Errors from close are logged.
	 */
	private void closeFileSystem(FileSystem fs) {
		try {
			fs.close();
		} catch (IOException e) {
			Logger.error(e, "unable to write application state file");
		}
	}
}
