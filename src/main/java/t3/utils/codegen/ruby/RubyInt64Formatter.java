package t3.utils.codegen.ruby;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

/**
 * Writes a long as a BSON::Int64, so that it stays a 64-bit integer in the query.
 */
class RubyInt64Formatter extends BaseSerializer
{
	RubyInt64Formatter(RubyValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		writer.requireLibrary("bson");
		
		append(sb, "BSON::Int64.new(" + ((Long)value).toString() + ")");
	}
	
	final RubyValueWriter writer;
}
