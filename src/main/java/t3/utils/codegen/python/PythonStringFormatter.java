/*
 * Writes a String through the writer's quoteKey, the same quoting used here for dict keys and
 * regex patterns.
 */
package t3.utils.codegen.python;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

class PythonStringFormatter extends BaseSerializer
{
	PythonStringFormatter(PythonValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		String s = (String)value;
		
		append(sb, writer.quoteKey(s));
	}
	
	final PythonValueWriter writer;
}
