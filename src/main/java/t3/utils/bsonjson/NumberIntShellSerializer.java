/*
 * Writes shell syntax around the value's toString, so 42 becomes NumberInt(42).
 */
package t3.utils.bsonjson;

import app.utils.SerializationMode;

class NumberIntShellSerializer extends BaseSerializer {
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		append(output, "NumberInt(");
		append(output, object.toString());
		append(output, ")");
	}
}
