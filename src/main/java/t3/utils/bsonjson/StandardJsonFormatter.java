/*
 * Formats a value with the factory's standard serializer. It returns the text, the writer's spans,
 * the object indices and the key indices in one ExportRecord. formatDefault is format with mode
 * NONE.
 */
package t3.utils.bsonjson;

import java.util.ArrayList;

import app.utils.ExportRecord;
import app.utils.JsonFormatter;
import app.utils.SerializationMode;
import app.utils.Span;

public class StandardJsonFormatter implements JsonFormatter {
	
	public StandardJsonFormatter() {
	}

	@Override
	public ExportRecord formatDefault(Object element) {
		return format(element, SerializationMode.NONE);
	}

	@Override
	public ExportRecord format(Object element, SerializationMode mode) {
		StringBuilder strbuilder = new StringBuilder();
		Serializer serializer = SerializerFactory.standardSerializer();
		serializer.writeValue(element, strbuilder, mode);
		// Spans and both index lists are read from the writer only after writeValue has finished
		// filling strbuilder.
		ArrayList<Span> items = serializer.getWriter().getItems();
		ExportRecord record = new ExportRecord();
		record.text = strbuilder.toString();
		record.items = items;
		record.objectIndices = serializer.getWriter().getObjectIndices();
		record.keyIndices = serializer.getWriter().getKeyIndices();
		return record;
	}

}
