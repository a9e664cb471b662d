/*
 * Writes the bare shell literal undefined for any value and mode.
 */
package t3.utils.bsonjson;

import app.utils.SerializationMode;

class UndefinedShellSerializer extends BaseSerializer {
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		append(output, "undefined");	
	}
}
