/*
 * Writes one fixed expression whatever the value or mode, after marking the bson library as needed
 * by the generated code.
 */
package t3.utils.codegen.ruby;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

/**
 * Writes the MinKey value.
 */
class RubyMinKeyFormatter extends BaseSerializer
{
	RubyMinKeyFormatter(RubyValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		writer.requireLibrary("bson");
		
		append(sb, "BSON::MinKey.new");
	}
	
	final RubyValueWriter writer;
}
