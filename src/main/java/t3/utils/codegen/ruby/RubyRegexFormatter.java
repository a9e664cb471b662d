package t3.utils.codegen.ruby;

import java.util.regex.Pattern;

import app.utils.BitFlags;
import app.utils.SerializationMode;
import t3.utils.bsonjson.Serializer;
import t3.utils.codegen.BaseContainerFormatter;

/**
 * Writes a regular expression as a BSON::Regexp::Raw, which keeps the MongoDB pattern and its
 * option letters as they are (Ruby's own regular expressions name the options differently).
 */
class RubyRegexFormatter extends BaseContainerFormatter
{
	public RubyRegexFormatter(RubyValueWriter writer, Serializer builder)
	{
		super(writer, builder);
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		Pattern pattern = (Pattern)value;
		
		writer.requireLibrary("bson");
		
		append(sb, "BSON::Regexp::Raw.new(" + RubyValueWriter.quoteString(pattern.pattern()) + ", " + RubyValueWriter.quoteString(BitFlags.toFlagString(pattern.flags())) + ")");
	}
	
	final RubyValueWriter writer;
}
