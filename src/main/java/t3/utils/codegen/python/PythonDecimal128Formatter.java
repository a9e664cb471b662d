/*
 * Writes a Decimal128 as a Python Decimal128 call on the value's string form, so the exact decimal
 * text is kept rather than passed through a float. It also registers the import.
 */
package t3.utils.codegen.python;

import org.bson.types.Decimal128;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

class PythonDecimal128Formatter extends BaseSerializer
{
	PythonDecimal128Formatter(PythonValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		Decimal128 decimal = (Decimal128)value;
		
		writer.requireLibrary("bson.decimal128.Decimal128");
		
		append(sb, "Decimal128(" + writer.quoteString(decimal.toString()) + ")");
	}
	
	final PythonValueWriter writer;
}
