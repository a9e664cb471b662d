package app.utils;

import java.util.HashMap;
import java.util.function.Function;

/**
 * A map that creates the value of a key the first time the key is asked for, and keeps it.
 */
public class LazyMap<K, V> extends HashMap<K, V> {

	private final Function<K, V> factory;

	public LazyMap(Function<K, V> factory) {
		this.factory = factory;
	}

	@Override
	@SuppressWarnings("unchecked")
	public V get(Object key) {
		return computeIfAbsent((K) key, factory);
	}
}
