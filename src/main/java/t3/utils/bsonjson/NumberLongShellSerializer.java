/*
 * Writes shell syntax around the value's toString, so 42 becomes NumberLong(42).
 */
package t3.utils.bsonjson;

import app.utils.SerializationMode;

class NumberLongShellSerializer extends BaseSerializer {
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		append(output, "NumberLong(");
		append(output, object.toString());
		append(output, ")");
	}
}
