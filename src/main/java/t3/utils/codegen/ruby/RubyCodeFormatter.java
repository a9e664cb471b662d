/*
 * Writes JavaScript Code as BSON::Code.new with the quoted code string on its own indented line
 * between the parentheses. It registers the bson library.
 */
package t3.utils.codegen.ruby;

import org.bson.types.Code;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

class RubyCodeFormatter extends BaseSerializer
{
	RubyCodeFormatter(RubyValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		Code code = (Code)value;
		
		writer.requireLibrary("bson");
		
		append(sb, "BSON::Code.new(");
		
		indent();
		
		writer.newLine(sb);
		
		append(sb, RubyValueWriter.quoteString(code.getCode()) + "");
		
		outdent();
		
		writer.newLine(sb);
		
		append(sb, ")");
	}
	
	final RubyValueWriter writer;
}
