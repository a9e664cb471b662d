/*
 * Writes a Boolean as the Ruby literal true or false, and needs no library.
 */
package t3.utils.codegen.ruby;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

class RubyBooleanFormatter extends BaseSerializer
{
	RubyBooleanFormatter(RubyValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		append(sb, ((Boolean)value) ? "true" : "false");
	}
	
	final RubyValueWriter writer;
}
