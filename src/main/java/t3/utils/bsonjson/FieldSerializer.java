package t3.utils.bsonjson;

import java.util.ArrayList;

import app.utils.SerializationMode;
import app.utils.Span;
import t3.utils.document.ArrayField;
import t3.utils.document.DocumentField;

/**
 * Writes a field of a document tree as "name" : value (just the value for array elements), and
 * records the spans of its name and value with the writer: keyIndices and objectIndices map the
 * field to the index of those spans in the writer's items.
 */
class FieldSerializer extends ContainerSerializer {
	FieldSerializer(Serializer valueSerializer) {
		super(valueSerializer);
	}

	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		DocumentField field = (DocumentField) object;
		if (SerializationMode.FIELD_WITH_FULL_PATHNAME == mode) {
			valueSerializer.writeValue(field.getPath(), output, SerializationMode.NONE);
			append(output, " : ");
			mode = SerializationMode.NONE;
		} else if (SerializationMode.FIELD_VALUE_ONLY == mode) {
			mode = SerializationMode.NONE;
		} else if (!field.isUnnamed()) {
			int keyStart = output.length();
			valueSerializer.writeValue(field.getName(), output, mode);
			getWriter().putKeyIndex(field, addSpan(keyStart, output.length()));
			append(output, " : ");
		}
		int start = output.length();
		Object value = field instanceof ArrayField ? new ArrayList<>(((ArrayField) field).getElements()) : field.getValue();
		valueSerializer.writeValue(value, output, mode);
		getWriter().putObjectIndex(field, addSpan(start, output.length()));
	}

	@SuppressWarnings("unchecked")
	private int addSpan(int begin, int end) {
		getWriter().getItems().add(new Span(begin, end));
		return getWriter().getItems().size() - 1;
	}
}
