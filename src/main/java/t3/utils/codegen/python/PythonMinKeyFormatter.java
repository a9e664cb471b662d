/*
 * Writes every MinKey value as the call MinKey(), ignoring the value itself, and registers the
 * import that call needs.
 */
package t3.utils.codegen.python;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

class PythonMinKeyFormatter extends BaseSerializer
{
	PythonMinKeyFormatter(PythonValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		writer.requireLibrary("bson.min_key.MinKey");
		
		append(sb, "MinKey()");
	}
	
	final PythonValueWriter writer;
}
