/*
 * Writes any value's toString as a double-quoted string, escaped with Escapers.stringEscaper.
 */
package t3.utils.bsonjson;

import app.utils.SerializationMode;
import t3.utils.text.Escapers;

class StringSerializer extends BaseSerializer {
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		append(output, "\"");
		append(output, Escapers.stringEscaper.escape(object.toString()));
		append(output, "\"");
	}
}
