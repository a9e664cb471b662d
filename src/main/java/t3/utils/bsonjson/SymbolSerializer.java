/*
 * Writes a value as shell Symbol("...") with escaped text. The write is bracketed by startSegment
 * and endSegment, so a Span is recorded for it.
 */
package t3.utils.bsonjson;

import app.utils.SerializationMode;
import t3.utils.text.Escapers;

class SymbolSerializer extends BaseSerializer {
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		startSegment();
		append(output, "Symbol(\"");
		append(output, Escapers.stringEscaper.escape(object.toString()));
		append(output, "\")");
		endSegment();
	}
}
