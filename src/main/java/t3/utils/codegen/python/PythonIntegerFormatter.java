/*
 * Writes an Integer as its plain decimal text, which Python reads as an int, so no import is
 * registered.
 */
package t3.utils.codegen.python;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

class PythonIntegerFormatter extends BaseSerializer
{
	PythonIntegerFormatter(PythonValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		append(sb, ((Integer)value).toString());
	}
	
	final PythonValueWriter writer;
}
