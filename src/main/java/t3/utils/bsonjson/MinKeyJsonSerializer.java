/*
 * Writes the fixed extended-JSON form { "$minKey" : 1 }, ignoring the value and the mode.
 */
package t3.utils.bsonjson;

import app.utils.SerializationMode;

class MinKeyJsonSerializer extends BaseSerializer {
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		append(output, "{ \"$minKey\" : 1 }");
	}
}
