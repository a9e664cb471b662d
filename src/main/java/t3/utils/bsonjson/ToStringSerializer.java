/*
 * Writes the value's toString as it is, with no quoting or escaping.
 */
package t3.utils.bsonjson;

import app.utils.SerializationMode;

class ToStringSerializer extends BaseSerializer {
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {	
		append(output, object.toString());
	}
}
