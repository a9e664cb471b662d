/*
 * Picks a serializer for each value by its runtime class and hands the write to it. Lookup tries
 * the exact class, then its superclasses, then registered interfaces, and caches any indirect hit
 * under the concrete class. A null value maps to NullSerializer. An unregistered byte[] falls back
 * to the entry kept under BinarySerializer.class. Anything else becomes a quoted placeholder.
 */
package t3.utils.bsonjson;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.utils.SerializationMode;
import t3.utils.serialization.json.binary.BinarySerializer;

public class DispatchingSerializer extends BaseSerializer {
	/**
	 * Keyed by Class, plus a null key for null values. It grows as findSerializer caches indirect
	 * lookups.
	 */
	private Map serializers;

	public DispatchingSerializer() {
		serializers = new HashMap(10);
		serializers.put(null, new NullSerializer(this));
	}

	public void register(Class theClass, Serializer serializer) {
		// The child gets the writer that is current at registration, so its spans and indentation
		// land in the same formatter.
		serializer.setWriter(getWriter());
		serializers.put(theClass, serializer);
	}

	@Override
	public void writeValue(Object object, StringBuilder output,
			SerializationMode mode) {		
		Serializer serializer = findSerializer(object);
		if (serializer == null && object.getClass().isArray() &&  object instanceof byte[]) 
			serializer = (Serializer) serializers.get(BinarySerializer.class);
		if (serializer != null) {	
			serializer.writeValue(object, output, mode);
		} else {
			// The placeholder is written as a quoted string, so the output stays a JSON string
			// literal even for unknown types.
			append(output, "\"(cannot serialize type " + object.getClass() + ")\"");
		}
	}

	// Looks up the class and its superclasses first, then any registered interface the object implements.
	private Serializer findSerializer(Object object) {
		Class theClass = null;
		if (object != null)
			theClass = object.getClass();		
		do {
			Serializer serializer = (Serializer) serializers.get(theClass);
			if (serializer != null) {
				if (object != null && theClass != object.getClass()) {
					serializers.put(object.getClass(), serializer);
				}
				return serializer;
			}
			// The walk stops once it reaches Object. A superclass hit is cached under the concrete
			// class, so the next lookup succeeds on the first get.
			theClass = theClass.getSuperclass();
		} while (theClass != Object.class);
		for (Map.Entry<Class, Serializer> entry : (Set<Map.Entry<Class, Serializer>>) serializers.entrySet()) {
			Class cls = entry.getKey();
			// Interfaces are tried in HashMap iteration order. If several registered interfaces
			// match, registration order does not decide which one wins.
			if (cls != null && cls.isInterface() && cls.isInstance(object)) {
				Serializer found = entry.getValue();
				serializers.put(object.getClass(), found);
				return found;
			}
		}
		return null;
	}

}
