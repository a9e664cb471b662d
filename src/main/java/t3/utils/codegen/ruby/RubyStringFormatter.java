/*
 * Hands the whole string to RubyValueWriter.quoteString, which supplies the quotes and escaping; a
 * value that is not a String fails the cast.
 */
package t3.utils.codegen.ruby;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

/**
 * Writes a string as a double-quoted Ruby string.
 */
class RubyStringFormatter extends BaseSerializer
{
	RubyStringFormatter(RubyValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		append(sb, RubyValueWriter.quoteString((String)value));
	}
	
	final RubyValueWriter writer;
}
