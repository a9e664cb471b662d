/*
 * Base for persisted application state: a property map holding the id and other values, a version,
 * and a set of ids of other states it references. Subclasses define the type, default version and
 * how to create storage; saving goes through a Stateful storage, and copying with new ids rewrites
 * the id and references throughout the nested map.
 */
package t3.utils.state;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import app.utils.Feature;
import app.utils.PropertyMap;
import app.utils.StringUtils3;

public abstract class State {
	
	/**
	 * Initialised by calling the abstract defaultVersion during construction, before subclass
	 * fields are set, so an override that reads subclass fields would see them unset.
	 */
	private int version = defaultVersion();
	private final PropertyMap properties;
	private final Set references;

	public abstract int defaultVersion();
	public abstract String getType();
	public abstract Stateful createStorage(Parameters params);
	
	public Feature getBackup() {
		return null;
	}

	protected State() {
		properties = new PropertyMap();
		references = new HashSet();
	}

	protected State(Map map) {
		properties = new PropertyMap(map);
		// The map must contain a "references" collection; without it, the HashSet constructor
		// throws NullPointerException.
		references = new HashSet((Set)get("references"));
	}
	
	public final String getId() {
		return (String)get("id");
	}
	
	public final int getVersion() {
		return version;
	}
	
	public final void setVersion(int version) {
		this.version = version;
	}
	
	public final Object get(String name) {
		return properties.get(name);
	}

	public final void set(String name, Object value) {
		properties.set(name, value);
	}

	public final Set getReferences() {
		return references;
	}

	public final void addReference(String id) {
		references.add(id);
	}

	public final Map getMap() {
		return properties.getMap();
	}
	
	@Override
	public final String toString() {
		return String.format("%s(%s)", getType(), getId());
	}
	
	public final void saveTo(String name, Stateful storage) {
		storage.storeSubstateRef(this, name);
	}
	
	public final void save(Stateful stateful) {
		saveTo(stateful.getSubordinateKey(), stateful);
	}
	
	/** Stores a reference to the state of a query builder under "queryBuilder". */
	public final void storeQueryBuilder(Stateful queryBuilder) {
		saveTo("queryBuilder", queryBuilder);
	}
	
	public final State copy() {
		return StateManager.instance.cloneState(this);
	}
	
	/** copies this state, replacing its own id and referenced ids by new UUIDs recorded in idMap */
	final State copyWithNewIds(Map idMap) {
		String id = getId();
		// idMap is shared and filled as ids are met, so states copied with the same map point at
		// each other's new ids; an own or referenced id gets a fresh UUID only if
		// StringUtils3.isId accepts it, and every matching map key or string value anywhere in the
		// tree is replaced.
		Function stringMapper = (Function<String, String>) key -> {
			if (idMap.containsKey(key)) {
				return (String)idMap.get(key);
			} else if (key.equals(id) || references.contains(key)) {
				if (StringUtils3.isId(key)) {
					String newId = UUID.randomUUID().toString();
					idMap.put(key, newId);
					return newId;
				} else {
					return key;
				}
			} else {
				return key;
			}
		};
		
		Function keyMapper = stringMapper;
		Function valueMapper = value -> value instanceof String ? stringMapper.apply((String)value) : value;
		return StateRegistry.createState((Map)deepMap("", properties.getMap(), keyMapper, valueMapper));
	}
	
	/**
	 * Rebuilds a value recursively: maps and collections are re-created through their own class's
	 * no-arg constructor and refilled with mapped keys and items, while other values go through
	 * valueMapper; name tracks the path, e.g. ".tabs.0", for error messages.
	 */
	private final Object deepMap(String name, Object value, Function keyMapper, Function valueMapper) {
		if (value == null) {
			return null;
		}
		Class valueClass = value.getClass();
		Object u;
		
		if (value instanceof Map) {
			try {
				u = valueClass.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new IllegalStateException(name, e);
			}
			
			for (Map.Entry entry : (Set<Map.Entry>)((Map)value).entrySet()) {
				String name2 = String.format("%s.%s", name, entry.getKey());
				String key = (String)keyMapper.apply(entry.getKey());
				Object entryValue = deepMap(name2, entry.getValue(), keyMapper, valueMapper);
				((Map)u).put(key, entryValue);
			}
		} else if (value instanceof Collection) {
			try {
				u = valueClass.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new IllegalStateException(name, e);
			}
			
			int i = 0;
			for (Object item : (Collection)value) {
				Object item2 = deepMap(String.format("%s.%d", name, i++), item, keyMapper, valueMapper);
				((Collection)u).add(item2);
			}
		} else {
			u = valueMapper.apply(value);
		}
		
		// The rebuilt value must have exactly the original's class; a mapper that returns another
		// type causes an IllegalStateException.
		if (u.getClass() != valueClass) {
			throw new IllegalStateException();
		}
		
		return u;
	}
}
