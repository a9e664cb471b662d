package t3.utils.codegen.ruby;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

/**
 * Writes a long as a plain Ruby integer: Ruby integers have no size, and the bson gem stores
 * those beyond 32 bits as 64-bit integers.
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
		append(sb, ((Long)value).toString());
	}
	
	final RubyValueWriter writer;
}
