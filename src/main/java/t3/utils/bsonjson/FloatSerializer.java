/*
 * Writes Float values through NumberFormatting.formatFloat, and any other number or object with
 * its plain toString.
 */
package t3.utils.bsonjson;

import app.utils.NumberFormatting;
import app.utils.SerializationMode;

class FloatSerializer extends BaseSerializer {
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		if (!(object instanceof Float))
			append(output, object.toString());
		else 
			append(output, NumberFormatting.formatFloat((Float) object));
	}
}
