/*
 * Writes a BSONTimestamp as BSON::Timestamp.new(time, inc), passing its seconds and increment
 * counter as plain integers. It also registers the bson library.
 */
package t3.utils.codegen.ruby;

import org.bson.types.BSONTimestamp;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

class RubyTimestampFormatter extends BaseSerializer
{
	RubyTimestampFormatter(RubyValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		BSONTimestamp ts = (BSONTimestamp)value;
		
		writer.requireLibrary("bson");
		
		append(sb,
			"BSON::Timestamp.new("
			+ ts.getTime()
			+ ", "
			+ ts.getInc()
			+ ")");
	}
	
	final RubyValueWriter writer;
}
