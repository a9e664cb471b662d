/*
 * Writes every MaxKey value as the call MaxKey(), ignoring the value itself, and registers the
 * import that call needs.
 */
package t3.utils.codegen.python;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

class PythonMaxKeyFormatter extends BaseSerializer
{
	PythonMaxKeyFormatter(PythonValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		writer.requireLibrary("bson.max_key.MaxKey");
		
		append(sb, "MaxKey()");
	}
	
	final PythonValueWriter writer;
}
