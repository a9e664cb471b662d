/*
 * Keeps per-window UI state: sizes, locations, sash weights, display flags and expanded connection
 * groups. Each value is a map entry keyed by the window key plus a fixed suffix, loaded from and
 * saved to a settings file through `MapFiles`. `reload` must run first to set the file and load
 * the map. Before that, loads return their defaults, and saves put values into a fresh in-memory
 * map without writing anything. Each persisted save rewrites the whole map to the file. The temp
 * methods use a separate map that is never written. Every method is synchronized on the instance.
 */
package t3.utils.settings;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Point;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.MapFiles;
import t3.utils.state.StateManager;

/**
 * Accesses data from shell-size-position.settings
 */
public class WindowStateStore {
	
	/**
	 * Stays null until `reload`; saves check it and skip writing while it is null.
	 */
	private Path stateFile = null;
	/**
	 * Suffixes are appended to the caller's key: `"main"` plus `_size` becomes `"main_size"`.
	 */
	private static String sizeSuffix = "_size";
	private static String LOCATION_KEY = "_location";;
	private static String sashWeightsSuffix = "_sash_weights";
	private static String maximizedSuffix = "_maximized";
	private static String fullscreenSuffix = "_fullscreen";
	private static String collapsedSuffix = "_collapsed";
	private static String expandedConnGroupsSuffix = "_expanded_conn_groups";
	/**
	 * Null means nothing has been loaded. Loads then return defaults, and saves create an empty
	 * map first.
	 */
	private Map map = null;
	
	// maps temporal state preferences
	private Map tempStateMap = new HashMap<>();
	
	WindowStateStore() {
	}

	public synchronized void saveMaximized(String key, boolean state) {
		// Only logs a hint when `StateManager` is enabled; the save goes ahead either way.
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.saveMaximized to application state", key);
		}
		if (map == null) { // if options not loaded
			map = new HashMap<>();
		}
		// Stored as the strings `"true"` or `"false"` so the file holds plain text.
		map.put(key + maximizedSuffix, (state) ? "true" : "false");

		if (stateFile == null) {
			return; // do not save
		}
		// Writes the whole map, not just this entry.
		MapFiles.save(stateFile, map);
	}

	public synchronized boolean loadMaximized(String key, boolean defValue) {
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.loadMaximized to application state", key);
		}
		if (map == null) { // if options not loaded
			return defValue;
		}
		Object value = map.get(key + maximizedSuffix);
		try {
			if (value != null) {
				// Any stored text other than `"true"` (in any letter case) reads as false, not as
				// the default.
				return Boolean.parseBoolean(value.toString());
			} else {
				return defValue;
			}
		} catch (Exception e) {
			Logger.error("Maximized state of " + key + " not found: " + e + " saved object: " + value);
			return defValue;
		}
	}
	
	public synchronized void saveFullscreen(String key, boolean state) {
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.saveFullscreen to application state", key);
		}
		if (map == null) { // if options not loaded
			map = new HashMap<>();
		}
		map.put(key + fullscreenSuffix, (state) ? "true" : "false");

		if (stateFile == null) {
			return; // do not save
		}
		MapFiles.save(stateFile, map);
	}

	public synchronized boolean loadFullscreen(String key, boolean defValue) {
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.loadFullscreen to application state", key);
		}
		if (map == null) { // if options not loaded
			return defValue;
		}
		Object value = map.get(key + fullscreenSuffix);
		try {
			if (value != null) {
				return Boolean.parseBoolean(value.toString());
			} else {
				return defValue;
			}
		} catch (Exception e) {
			Logger.error("Fullscreen state of " + key + " not found: " + e + " saved object: " + value);
			return defValue;
		}
	}

	/**
	 * Reads shell dimensions
	 */
	public synchronized Point loadSize(String key, Point defaultShellSize) {
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.loadSize to application state", key);
		}
		
		if (map == null) { // if options not loaded
			return defaultShellSize;
		}
		Object value = map.get(key + sizeSuffix);
		try {
			if (value instanceof String) {
				// Sizes are raised to at least 100 by 100: `"50,300"` gives (100, 300). A missing
				// entry is not a String and falls through to the default.
				return clampMinimum(parsePoint((String) value), 100, 100);
			}
		} catch (Exception e) {
			// A malformed value such as `"800"` with no comma makes `parsePoint` throw; the error
			// is logged and the default returned.
			Logger.error(e, "size for id: {0} not found. Value was {1}",key, value);
		}
		return defaultShellSize;
	}

	/**
	 * Saves shell dimensions
	 */
	public synchronized void saveSize(String key, Point point) {
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.saveSize to application state", key);
		}
		
		if (map == null) { // if options not loaded
			map = new HashMap<>();
		}
		// Encodes the point as `"x,y"`: (800, 600) becomes `"800,600"`.
		map.put(key + sizeSuffix, pointToString(point));

		if (stateFile == null) {
			return; // do not save
		}
		MapFiles.save(stateFile, map);
	}

	/**
	 * Reads temporal shell dimensions
	 */
	public synchronized Point loadTempSize(String key, Point defaultShellSize) {
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.loadTempSize to application state", key);
		}
		// No null check is needed, because `tempStateMap` is created with the instance.
		Object value = tempStateMap.get(key + sizeSuffix);
		try {
			if (value instanceof String) {
				return clampMinimum(parsePoint((String) value), 100, 100);
			}
		} catch (Exception e) {
			Logger.error(e, "size for id: {0} not found. Value was {1}",key, value);
		}
		return defaultShellSize;
	}

	/**
	 * Saves shell dimensions to memory only
	 */
	public synchronized void saveTempSize(String key, Point point) {
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.saveTempSize to application state", key);
		}
		tempStateMap.put(key + sizeSuffix, pointToString(point));
	}
	
	public synchronized Point loadLocation(String key, Point defaultLocation) {
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.loadLocation to application state", key);
		}
		if (map == null) { // if options not loaded
			return defaultLocation;
		}
		Object pointObject = map.get(key + LOCATION_KEY);
		try {
			if(pointObject instanceof String) {
				// Unlike sizes, locations are not clamped, so negative coordinates such as
				// `"-5,20"` come back as stored.
				return parsePoint((String) pointObject);
			}else {
				return defaultLocation;
			}
		} catch (Exception e) {
			Logger.error("location of " + key + " not found: " + e + " saved object: " + pointObject);
			return defaultLocation;
		}
	}

	public synchronized void saveLocation(String key, Point location) {
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.saveLocation to application state", key);
		}
		if (map == null) { // if options not loaded
			map = new HashMap<>(); // create empty ones
		}
		map.put(key + LOCATION_KEY, pointToString(location));

		if (stateFile == null) {
			return; // do not save
		}

		MapFiles.save(stateFile, map);
	}
	
	public synchronized Point loadTempLocation(String key, Point defaultLocation) {
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.loadTempLocation to application state", key);
		}
		Object pointObject = tempStateMap.get(key + LOCATION_KEY);
		try {
			if(pointObject instanceof String) {
				return parsePoint((String) pointObject);
			}else {
				return defaultLocation;
			}
		} catch (Exception e) {
			Logger.error("location of " + key + " not found: " + e + " saved object: " + pointObject);
			return defaultLocation;
		}
	}

	public synchronized void saveTempLocation(String key, Point location) {
		tempStateMap.put(key + LOCATION_KEY, pointToString(location));
	}

	public synchronized int[] loadWeights(String key, int[] defaultWeights) {
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.loadWeights to application state", key);
		}
		if (map == null) { // if options not loaded
			return defaultWeights;
		}
		
		Object value = map.get(key + sashWeightsSuffix);
		
		try {
			// A missing entry makes `value` null, so `toString` throws, and the catch returns
			// `defaultWeights`.
			String asdf = value.toString();
			// Expects the bracketed list that `saveWeights` writes. `"[30, 70]"` is trimmed to
			// `"30, 70"`, then split and trimmed into {30, 70}.
			asdf = asdf.substring(1, asdf.length() - 1);
			String[] sh = asdf.split(",");
			int[] res = new int[sh.length];
			for (int i = 0; i < sh.length; i++) {
				res[i] = Integer.parseInt(sh[i].trim());
			}
			return res;
		} catch (Exception e) {
			Logger.error("weights of " + key + " not found: " + e + " saved object: " + value);
			return defaultWeights;
		}
	}

	public synchronized void saveWeights(String key, int[] weights) {
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.saveWeights to application state", key);
		}
		if (map == null) { // if options not loaded
			map = new HashMap<>();
		}
		// Boxing into a `List` makes `toString` produce the `"[30, 70]"` form that `loadWeights`
		// strips and splits.
		List ints = Arrays.stream(weights).boxed().collect(Collectors.toList());
		
		Logger.debug(ints);
		map.put(key + sashWeightsSuffix, ints.toString());
		if (stateFile == null) {
			return; // do not save
		}
		MapFiles.save(stateFile, map);
	}
	
	public synchronized boolean loadCollapsed(String key, boolean defValue) {
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.loadCollapsed to application state", key);
		}
		if (map == null) { // if options not loaded
			return defValue;
		}
		Object value = map.get(key + collapsedSuffix);
		try {
			if (value != null) {
				return Boolean.parseBoolean(value.toString());
			} else {
				return defValue;
			}
		} catch (Exception e) {
			Logger.error("Collapsed state of " + key + " not found: " + e + " saved object: " + value);
			return defValue;
		}
	}

	public synchronized void saveCollapsed(String key, boolean state) {
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.saveCollapsed to application state", key);
		}
		if (map == null) { // if options not loaded
			map = new HashMap<>();
		}
		// `loadCollapsed` reads the value through `toString`, so either a Boolean or its string
		// form parses.
		map.put(key + collapsedSuffix, state);

		if (stateFile == null) {
			return; // do not save
		}
		MapFiles.save(stateFile, map);
	}
	
	public synchronized void saveExpandedConnectionGroups(String key, Set<UUID> groupKeys) {
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.saveExpandedConnectionGroups to application state", key);
		}
		
		if (map == null) { // if options not loaded
			map = new HashMap<>();
		}
		// concatenate groups separated by '|' and save under [key + expandedConnGroupsSuffix] 
		boolean first = true;
		StringBuilder str = new StringBuilder();
		// Joins the IDs with `'|'` in the set's iteration order: {a, b} becomes `"a|b"`, and an
		// empty set stores `""`.
		for (UUID uuid : groupKeys) {
			if (first) {
				first = false;
			} else {
				str.append('|');
			}
			str.append(uuid.toString());
		}
		map.put(key + expandedConnGroupsSuffix, str.toString());

		if (stateFile == null) {
			return; // do not save
		}
		MapFiles.save(stateFile, map);
	}

	public synchronized Set loadExpandedConnectionGroups(String key) {
		if (StateManager.isEnabled()) {
			Logger.debug("consider moving {0}.loadExpandedConnectionGroups to application state", key);
		}
		// Callers always receive a mutable set, empty when nothing was loaded or stored.
		Set set = new HashSet<UUID>();

		if (map == null) { // if options not loaded
			return set;
		}
		Object value = map.get(key + expandedConnGroupsSuffix);
		if (value instanceof String) {
			String str = (String) value;
			// The pipe is escaped because `split` takes a regex, where a bare `|` means
			// alternation.
			String[] groups = str.split("\\|");
			for (String group : groups) {
				try {
					// A piece that is not a valid UUID is logged and skipped, so one bad piece
					// does not drop the others.
					UUID uuid = UUID.fromString(group);
					set.add(uuid);
				} catch (Exception e) {
					Logger.error("Couldn't read UUID for " + key + ": " + group);
				}
			}
		}
		return set;
	}
	
	public synchronized void remove(String resourceID) {
		if (map == null) {
			return;
		}
		// Drops only size, location and sash weights; the flags and expanded groups for this ID
		// stay in the map.
		map.remove(resourceID + sizeSuffix);
		map.remove(resourceID + LOCATION_KEY);
		map.remove(resourceID + sashWeightsSuffix);
		MapFiles.save(stateFile, map);
	}

	/**
	 * Loads settings from <arg>shell-size-position.settings</arg>
	 */
	public synchronized void reload() {
		// The map is replaced by what is loaded, so entries saved in memory before the first
		// `reload` are dropped.
		stateFile = AppPaths.resolve("shell-size-position.settings");
		map = MapFiles.load(stateFile);
		Logger.debug(this);
	}

	/** Transforms Point into "x,y" string */
	protected static String pointToString(Point p) {
		return p.x + "," + p.y;
	}

	/** Parses String of format "x,y" into Point object */
	protected static Point parsePoint(String string) {
		// `"800,600"` splits into two parts, each parsed by `Integer.valueOf`. A missing comma or
		// a non-number throws, and the callers catch this and use their defaults.
		String[] strings = string.split(",");
		return new Point(Integer.valueOf(strings[0]), Integer.valueOf(strings[1]));
	}

	/** Returns new Point with minimal size given by arguments */
	protected Point clampMinimum(Point point, int minX, int minY) {
		// Raises each coordinate independently to its minimum: (50, 300) with minimums of 100
		// becomes (100, 300).
		int x = Math.max(point.x, minX);
		int y = Math.max(point.y, minY);
		return new Point(x, y);
	}
	
	@Override
	public String toString() {
		if(map == null) {
			return this.getClass() + " no config loaded";
		}
		
		final StringBuilder text = new StringBuilder(this.getClass().toString());
		// Lists every entry on its own tab-indented line, for the debug dump in `reload`.
		map.forEach((k,v) -> text.append("\n\t" + k + ": " + v)); 

		return text.toString();
	}

}
