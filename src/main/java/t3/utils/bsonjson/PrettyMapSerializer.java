/*
 * Writes a Map as indented key : value lines in iteration order. Keys and values both pass through
 * the value serializer.
 */
package t3.utils.bsonjson;

import java.util.Map;
import java.util.Set;

import app.utils.SerializationMode;

class PrettyMapSerializer extends ContainerSerializer {
	PrettyMapSerializer(Serializer valueSerializer) {
		super(valueSerializer);
	}
	
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		Map map = (Map) object;
		// Only CUT_OFF_BINARY_BLOBS is passed down to keys and values. Every other mode, including
		// full-path and value-only, becomes NONE.
		if (mode != SerializationMode.CUT_OFF_BINARY_BLOBS)
			mode = SerializationMode.NONE;
		append(output, "{ ");
		newLine(output);
		indent();
		int i = 0;
		for (Map.Entry<Object, Object> entry : (Set<Map.Entry<Object, Object>>) map.entrySet()) {
			if (i > 0) {
				append(output, ", ");
				newLine(output);
			}
			appendIndent(output);
			valueSerializer.writeValue(entry.getKey(), output, mode);
			append(output, " : ");
			valueSerializer.writeValue(entry.getValue(), output, mode);
			i += 1;
		}
		newLine(output);
		outdent();
		appendIndent(output);
		append(output, "}");
	}
}
