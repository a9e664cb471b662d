/*
 * Writes a Pattern as a Python Regex call on the pattern text. A second argument, BitFlags' string
 * form of the Java flags, is added only when some flag bit is set, so flags of 0 give a
 * one-argument call.
 */
package t3.utils.codegen.python;

import java.util.regex.Pattern;

import app.utils.BitFlags;
import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

class PythonRegexFormatter extends BaseSerializer
{
	PythonRegexFormatter(PythonValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		Pattern pattern = (Pattern)value;
		
		writer.requireLibrary("bson.regex.Regex");
		
		append(sb, "Regex(" + writer.quoteKey(pattern.pattern()) + (pattern.flags() != 0 ? (", " + writer.quoteString(BitFlags.toFlagString(pattern.flags()))) : "") + ")");
	}
  
	final PythonValueWriter writer;
}
