/*
 * Every method synchronizes on the instance, and callLocked runs its supplier under that same
 * monitor, so calls grouped inside it cannot interleave with other threads.
 */
package t3.utils.settings;

import com.google.common.collect.Maps;

import java.util.Map;

import app.utils.ThrowingSupplier;

/**
 * A property store kept only in memory.
 */
final class ResourceMonitor extends PropertyStore {
	private final Map<String, String> map = Maps.newHashMap();

	@Override
	public synchronized Map toMap() {
		// A copy is returned, so callers can iterate it without holding the lock.
		return Maps.newHashMap(map);
	}

	@Override
	public synchronized void setProperty(String key, String value) {
		map.put(key, value);
	}

	@Override
	public synchronized String getProperty(String key) {
		// An absent key reads as an empty string.
		return map.getOrDefault(key, "");
	}

	@Override
	public synchronized void remove(String key) {
		map.remove(key);
	}

	@Override
	synchronized void clear() {
		map.clear();
	}

	@Override
	public synchronized Object callLocked(ThrowingSupplier supplier) throws Throwable {
		return supplier.get();
	}
}
