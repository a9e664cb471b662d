/*
 * Wraps the value's toString in a quoted $numberInt field, so 42 becomes { "$numberInt" : "42" }.
 */
package t3.utils.bsonjson;

import app.utils.SerializationMode;

class NumberIntJsonSerializer extends BaseSerializer {
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		append(output, "{ \"$numberInt\" : \"");
		append(output, object.toString());
		append(output, "\" }");
	}
}
