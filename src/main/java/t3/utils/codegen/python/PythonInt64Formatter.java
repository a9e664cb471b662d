/*
 * Writes a Long as Int64(n), so the generated Python keeps it a 64-bit BSON integer, and registers
 * the Int64 import.
 */
package t3.utils.codegen.python;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

class PythonInt64Formatter extends BaseSerializer
{
	PythonInt64Formatter(PythonValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		Long n = (Long)value;
		
		writer.requireLibrary("bson.int64.Int64");
		
		append(sb, "Int64(" + n.toString() + ")");
	}
	
	final PythonValueWriter writer;
}
