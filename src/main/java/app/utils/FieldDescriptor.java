package app.utils;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Describes an editable property of an object for a form: its value type, how to read and write
 * it, and its label.
 */
public final class FieldDescriptor {

	private final Class<?> type;
	private final BiConsumer<Object, Object> setter;
	private final Function<Object, Object> getter;
	private final String label;

	@SuppressWarnings("unchecked")
	public <O, V> FieldDescriptor(Class<V> type, BiConsumer<O, V> setter, Function<O, ? extends V> getter, String label) {
		this.type = type;
		this.setter = (BiConsumer<Object, Object>) setter;
		this.getter = (Function<Object, Object>) getter;
		this.label = label;
	}

	public Class<?> getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	/** The property's value in owner. */
	public Object get(Object owner) {
		return getter.apply(owner);
	}

	/** Sets the property of owner. */
	public void set(Object owner, Object value) {
		setter.accept(owner, value);
	}
}
