/*
 * Writes a Date as Python code that parses the timestamp text with datetime.strptime and attaches
 * a FixedOffset time zone. It registers both of the imports that code needs.
 */
package t3.utils.codegen.python;

import java.util.Date;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

class PythonDatetimeFormatter extends BaseSerializer
{
	PythonDatetimeFormatter(PythonValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		Date date = (Date)value;
		
		writer.requireLibrary("datetime.datetime");
		writer.requireLibrary("bson.tz_util.FixedOffset");
		
		String string = PythonValueWriter.isoDateFormat.format(value);
		// The code expects the formatted text to end in a sign and four digits. For "+0530", hours
		// parse "+05" as 5 and minutes parse "+30" as 30, giving 330. For "-0130", the results are
		// -1 and -30, giving -90, because the sign is put on both parts.
		String tz     = string.substring(string.length() - 5, string.length());
		int hours     = Integer.valueOf(tz.substring(0, 3));
		int minutes   = Integer.valueOf(tz.substring(0, 1) + tz.substring(3, 5));
		
		string = string.substring(0, string.length() - 5);
		
		String line = "datetime.strptime(" + writer.quoteString(string) + ", \"%Y-%m-%d %H:%M:%S.%f\").replace(tzinfo = FixedOffset(" + String.format("%d", hours * 60 + minutes) + ", " + writer.quoteString(tz) + "))";
		
		append(sb, line);
	}
	
	final PythonValueWriter writer;
}
