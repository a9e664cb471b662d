/*
 * Writes the key as a quoted Ruby string followed by =>, then hands the value to the inherited
 * writeElement.
 */
package t3.utils.codegen.ruby;

import java.util.Map;

import app.utils.SerializationMode;
import t3.utils.bsonjson.Serializer;
import t3.utils.codegen.BaseContainerFormatter;

/**
 * Writes a field of a document as a hash pair, "key" => value.
 */
class RubyEntryFormatter extends BaseContainerFormatter
{
	public RubyEntryFormatter(RubyValueWriter writer, Serializer builder)
	{
		super(writer, builder);
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		Map.Entry entry = (Map.Entry)value;
		
		// String.valueOf turns any key into text, so a key of 5 is written as the string "5".
		append(sb, RubyValueWriter.quoteString(String.valueOf(entry.getKey())) + " => ");
		
		writeElement(entry.getValue(), sb, mode);
	}
	
	final RubyValueWriter writer;
}
