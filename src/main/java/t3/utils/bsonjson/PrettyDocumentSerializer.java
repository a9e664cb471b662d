/*
 * Indented form of the compact document writer. It picks the key by mode the same way, puts each
 * subfield on its own indented line, and places the closing brace on a new line at the outer
 * indent.
 */
package t3.utils.bsonjson;

import java.util.List;

import app.utils.SerializationMode;
import t3.utils.document.ArrayField2;
import t3.utils.document.DocumentField;

class PrettyDocumentSerializer extends ContainerSerializer {
	PrettyDocumentSerializer(Serializer valueSerializer) {
		super(valueSerializer);
	}
	
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		ArrayField2 field = (ArrayField2) object;
		if (SerializationMode.FIELD_WITH_FULL_PATHNAME == mode) {
			valueSerializer.writeValue(field.getFullPath(), output, SerializationMode.NONE);
			append(output, " : ");
			// Reset so that subfields written by this call print their own names rather than full
			// paths.
			mode = SerializationMode.NONE;
		} else if (SerializationMode.FIELD_VALUE_ONLY == mode) {
			mode = SerializationMode.NONE;
		} else if (!field.isUnnamed()) {
			valueSerializer.writeValue(field.getName(), output, mode);
			append(output, " : ");
		}		
		append(output, "{");
		newLine(output);
		indent();
		int i = 0;
		for (DocumentField subField : (List<DocumentField>) field.getFields()) {
			if (i > 0) {
				append(output, ", ");
				newLine(output);
			}
			appendIndent(output);
			valueSerializer.writeValue(subField, output, mode);
			i += 1;
		}
		// Outdent comes before the final newLine here, unlike in the array and map writers. Both
		// orders leave the closing brace at the outer indent, because the indent is only emitted
		// by appendIndent.
		outdent();
		newLine(output);
		appendIndent(output);
		append(output, "}");
	}
}
