package app.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of named values, e.g. the saved properties of a state.
 */
public class PropertyMap {
	private final Map<String, Object> map;

	public PropertyMap() {
		this(new LinkedHashMap<>());
	}

	public PropertyMap(Map map) {
		this.map = map;
	}

	public Object get(String key) {
		return map.get(key);
	}

	public void set(String key, Object value) {
		map.put(key, value);
	}

	public Map getMap() {
		return map;
	}

	@Override
	public String toString() {
		return map.toString();
	}
}
