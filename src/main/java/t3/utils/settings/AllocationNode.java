package t3.utils.settings;

import com.google.common.cache.Cache;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import app.utils.ThrowingSupplier;

/**
 * A property store that works on the map view of a Guava cache, so entries may be evicted by the
 * cache. Locked calls hold the lock of that view.
 */
final class AllocationNode extends PropertyStore {
	private final ConcurrentMap<Object, Object> view;

	AllocationNode(Cache cache) {
		this.view = cache.asMap();
	}

	@Override
	public Map toMap() {
		synchronized (view) {
			return Maps.newHashMap(view);
		}
	}

	@Override
	public void setProperty(String key, String value) {
		if (value == null) {
			view.remove(key);
		} else {
			view.put(key, value);
		}
	}

	@Override
	public String getProperty(String key) {
		Object value = view.get(key);
		return value == null ? null : value.toString();
	}

	@Override
	public void remove(String key) {
		view.remove(key);
	}

	@Override
	void clear() {
		view.clear();
	}

	@Override
	public Object callLocked(ThrowingSupplier supplier) throws Throwable {
		synchronized (view) {
			return supplier.get();
		}
	}
}
