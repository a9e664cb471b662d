/*
 * Writes the Integer's decimal digits as they are, for example -42, with no bson wrapper and no
 * library to require.
 */
package t3.utils.codegen.ruby;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

/**
 * Writes an int as a plain Ruby integer.
 */
class RubyIntegerFormatter extends BaseSerializer
{
	RubyIntegerFormatter(RubyValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		append(sb, ((Integer)value).toString());
	}
	
	final RubyValueWriter writer;
}
