/*
 * Writes a List as a compact JSON array, passing each element to the shared value serializer with
 * the caller's mode unchanged.
 */
package t3.utils.bsonjson;

import java.util.List;

import app.utils.SerializationMode;

class ArraySerializer extends ContainerSerializer {
	ArraySerializer(Serializer valueSerializer) {
		super(valueSerializer);
	}
	
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		List array = (List) object;
		append(output, "[ ");
		int i = 0;
		for (Object o : array) {
			// A separator goes only before the second and later elements, so an empty list yields
			// "[  ]" with two spaces.
			if (i > 0) {
				append(output, ", ");
			}
			valueSerializer.writeValue(o, output, mode);
			i += 1;
		}
		append(output, " ]");
	}
}
