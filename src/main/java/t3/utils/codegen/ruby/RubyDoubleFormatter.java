package t3.utils.codegen.ruby;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

/**
 * Writes a double as a Ruby float; NaN and the infinities as Float constants, sort directions as integers.
 */
class RubyDoubleFormatter extends BaseSerializer
{
	RubyDoubleFormatter(RubyValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		Double d = (Double)value;
		
		if (mode == SerializationMode.SORT_CLAUSE)
			append(sb, String.format("%d", d.intValue()));
		else
		if (d.isNaN())
			append(sb, "Float::NAN");
		else
		if (d.isInfinite())
			append(sb, d.doubleValue() > 0 ? "Float::INFINITY" : "-Float::INFINITY");
		else
			append(sb, d.toString());
	}
	
	final RubyValueWriter writer;
}
