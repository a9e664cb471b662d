/*
 * Wraps the value's toString in a quoted $numberLong field, so 42 becomes { "$numberLong" : "42"
 * }.
 */
package t3.utils.bsonjson;

import app.utils.SerializationMode;

class NumberLongJsonSerializer extends BaseSerializer {
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		append(output, "{ \"$numberLong\" : \"");
		append(output, object.toString());
		append(output, "\" }");
	}
}
