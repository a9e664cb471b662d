package t3.utils.codegen.ruby;

import org.bson.types.Decimal128;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

/**
 * Writes a Decimal128 from its string form, which keeps its exact digits.
 */
class RubyDecimal128Formatter extends BaseSerializer
{
	RubyDecimal128Formatter(RubyValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		writer.requireLibrary("bson");
		
		append(sb, "BSON::Decimal128.new(" + RubyValueWriter.quoteString(((Decimal128)value).toString()) + ")");
	}
	
	final RubyValueWriter writer;
}
