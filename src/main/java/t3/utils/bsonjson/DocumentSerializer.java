/*
 * Writes a document field compactly as an optional key followed by { sub, sub }, passing each
 * subfield to the value serializer. The mode decides the key: the full path, no key, or the
 * field's own name when it has one.
 */
package t3.utils.bsonjson;

import java.util.List;

import app.utils.SerializationMode;
import t3.utils.document.ArrayField2;
import t3.utils.document.DocumentField;

class DocumentSerializer extends ContainerSerializer {
	DocumentSerializer(Serializer valueSerializer) {
		super(valueSerializer);
	}
	
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		ArrayField2 field = (ArrayField2) object;
		// Full-path and value-only modes apply only at this level. mode is reset to NONE so that
		// subfields print their own names.
		if (SerializationMode.FIELD_WITH_FULL_PATHNAME == mode) {
			valueSerializer.writeValue(field.getFullPath(), output, SerializationMode.NONE);
			append(output, " : ");
			mode = SerializationMode.NONE;
		} else if (SerializationMode.FIELD_VALUE_ONLY == mode) {
			mode = SerializationMode.NONE;
		} else if (!field.isUnnamed()) {
			valueSerializer.writeValue(field.getName(), output, mode);
			append(output, " : ");
		}		
		append(output, "{ ");
		int i = 0;
		for (DocumentField subField : (List<DocumentField>) field.getFields()) {
			if (i > 0)
				append(output, ", ");
			valueSerializer.writeValue(subField, output, mode);
			i += 1;
		}
		append(output, " }");
	}
}
