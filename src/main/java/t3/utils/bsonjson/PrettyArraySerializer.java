/*
 * Writes an ArrayList with one element per line, each prefixed by the writer's indent. The closing
 * bracket goes back at the outer indent level.
 */
package t3.utils.bsonjson;

import java.util.ArrayList;

import app.utils.SerializationMode;

class PrettyArraySerializer extends ContainerSerializer {
	PrettyArraySerializer(Serializer valueSerializer) {
		super(valueSerializer);
	}
	
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		ArrayList array = (ArrayList) object;
		append(output, "[");
		newLine(output);
		indent();
		int i = 0;
		for (Object o : array) {
			if (i > 0) {
				// The comma stays at the end of the previous line before the break. An empty list
				// yields [ then two line breaks then ].
				append(output, ", ");
				newLine(output);
			}
			appendIndent(output);
			valueSerializer.writeValue(o, output, mode);
			i += 1;
		}
		newLine(output);
		outdent();
		appendIndent(output);
		append(output, "]");
	}
}
