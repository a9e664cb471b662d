/*
 * Writes a Map compactly as { key : value, ... } in the map's iteration order. Keys and values
 * both go through the value serializer.
 */
package t3.utils.bsonjson;

import java.util.Map;
import java.util.Set;

import app.utils.SerializationMode;

class MapSerializer extends ContainerSerializer {
	MapSerializer(Serializer valueSerializer) {
		super(valueSerializer);
	}
	
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		Map map = (Map) object;
		// Any incoming mode is dropped here, so keys and nested values always serialize with NONE.
		mode = SerializationMode.NONE;
		append(output, "{ ");
		int i = 0;
		for (Map.Entry<Object, Object> entry : (Set<Map.Entry<Object, Object>>) map.entrySet()) {
			if (i > 0)
				append(output, ", ");
			valueSerializer.writeValue(entry.getKey(), output, mode);
			append(output, " : ");
			valueSerializer.writeValue(entry.getValue(), output, mode);
			i += 1;
		}
		append(output, " }");
	}
}
