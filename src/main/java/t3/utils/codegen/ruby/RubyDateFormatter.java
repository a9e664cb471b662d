/*
 * Writes a Date as DateTime.iso8601 on text made by RubyValueWriter's date pattern, which carries
 * milliseconds and a UTC offset. It also registers the date library.
 */
package t3.utils.codegen.ruby;

import java.util.Date;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

class RubyDateFormatter extends BaseSerializer
{
	RubyDateFormatter(RubyValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		Date date = (Date)value;
		writer.requireLibrary("date");
		append(sb, "DateTime.iso8601(" + RubyValueWriter.quoteString(RubyValueWriter.isoDateFormat.format(date)) + ")");
	}
	
	final RubyValueWriter writer;
}
