/*
 * Writes code with scope as BSON::CodeWithScope.new, putting the quoted code and then the scope
 * document on separate indented lines, and registers the bson library. The scope goes through
 * writeElement, so the formatter registered for its type lays it out.
 */
package t3.utils.codegen.ruby;

import org.bson.types.CodeWScope;

import app.utils.SerializationMode;
import t3.utils.bsonjson.Serializer;
import t3.utils.codegen.BaseContainerFormatter;

class RubyCodeWithScopeFormatter extends BaseContainerFormatter
{
	public RubyCodeWithScopeFormatter(RubyValueWriter writer, Serializer builder)
	{
		super(writer, builder);
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		CodeWScope codeWScope = (CodeWScope)value;
		
		writer.requireLibrary("bson");
		
		append(sb, "BSON::CodeWithScope.new(");
		
		increaseIndent();
		
		writer.newLine(sb);
		
		append(sb, RubyValueWriter.quoteString(codeWScope.getCode()) + ",");
		
		writer.newLine(sb);
		
		writeElement(codeWScope.getScope(), sb, mode);
		
		decreaseIndent();
		
		writer.newLine(sb);
		
		append(sb, ")");
	}
	
	final RubyValueWriter writer;
}
