/*
 * Maps each dialog key to an application-settings entry named with the "dialog." prefix, so
 * answers stored through the inherited store helpers land in the shared settings beside all other
 * options. toMap and clear find the dialog entries by scanning every settings key for that prefix,
 * and callLocked locks the settings object itself.
 */
package t3.utils.settings;

import java.util.LinkedHashMap;
import java.util.Map;

import app.utils.ThrowingSupplier;

/**
 * Answers remembered for dialogs that offer "don't ask again", by dialog key, kept in the
 * application settings.
 */
public class DialogPreferences extends PropertyStore {
	/**
	 * Keeps dialog answers apart from other settings keys; toMap strips it again, so callers only
	 * ever see bare dialog keys.
	 */
	private static final String PREFIX = "dialog.";
	private final AppSettings settings;

	DialogPreferences(AppSettings settings) {
		this.settings = settings;
	}

	public void put(String key, int answer) {
		setInteger(key, answer);
	}

	/**
	 * Forgets every remembered answer.
	 */
	public void reset() {
		clear();
	}

	@Override
	public Map toMap() {
		Map<String, String> map = new LinkedHashMap<>();
		for (String key : settings.keys()) {
			if (key.startsWith(PREFIX)) {
				// Example: the settings key "dialog.confirmDelete" appears in the map as
				// "confirmDelete".
				map.put(key.substring(PREFIX.length()), settings.getString(key, ""));
			}
		}
		return map;
	}

	@Override
	public void setProperty(String key, String value) {
		settings.put(PREFIX + key, value);
	}

	@Override
	public String getProperty(String key) {
		// An unanswered dialog reads as the empty default passed here, never as null.
		return settings.getString(PREFIX + key, "");
	}

	@Override
	public void remove(String key) {
		settings.remove(PREFIX + key);
	}

	@Override
	void clear() {
		for (String key : settings.keys()) {
			if (key.startsWith(PREFIX)) {
				settings.remove(key);
			}
		}
	}

	@Override
	public Object callLocked(ThrowingSupplier supplier) throws Throwable {
		// Locking the shared settings object, not this wrapper, makes the supplier exclusive with
		// any other code that locks that same object.
		synchronized (settings) {
			return supplier.get();
		}
	}
}
