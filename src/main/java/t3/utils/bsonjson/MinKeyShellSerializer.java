/*
 * Writes the bare shell literal MinKey, whatever value or mode is passed.
 */
package t3.utils.bsonjson;

import app.utils.SerializationMode;

class MinKeyShellSerializer extends BaseSerializer {
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		append(output, "MinKey");
	}
}
