/*
 * Formats a value with a serializer that the factory builds from the strict flag fixed at
 * construction. It returns the text, the writer's spans, the object indices and the key indices as
 * an ExportRecord.
 */
package t3.utils.bsonjson;

import java.util.ArrayList;

import app.utils.ExportRecord;
import app.utils.JsonFormatter;
import app.utils.SerializationMode;
import app.utils.Span;

public class StrictJsonFormatter implements JsonFormatter {
	private boolean strict;
	
	public StrictJsonFormatter(boolean strict) {
		this.strict = strict;
	}

	@Override
	public ExportRecord formatDefault(Object element) {
		return format(element, SerializationMode.NONE);
	}

	@Override
	public ExportRecord format(Object element, SerializationMode mode) {
		StringBuilder strbuilder = new StringBuilder();
		// The factory is asked again on every call, always with the same flag.
		Serializer serializer = SerializerFactory.createSerializer(strict);
		serializer.writeValue(element, strbuilder, mode);
		ArrayList<Span> items = serializer.getWriter().getItems();
		ExportRecord record = new ExportRecord();
		record.text = strbuilder.toString();
		record.items = items;
		record.objectIndices = serializer.getWriter().getObjectIndices();
		record.keyIndices = serializer.getWriter().getKeyIndices();
		return record;
	}

}
