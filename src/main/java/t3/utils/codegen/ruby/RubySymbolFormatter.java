package t3.utils.codegen.ruby;

import org.bson.types.Symbol;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

/**
 * Writes a BSON symbol as a Ruby symbol, quoted when it is not a plain name (:name, :"a name").
 */
class RubySymbolFormatter extends BaseSerializer
{
	RubySymbolFormatter(RubyValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		String name = ((Symbol)value).getSymbol();
		
		String symbol = RubyValueWriter.toSymbolOrString(name);
		
		append(sb, symbol.startsWith(":") ? symbol : ":" + symbol);
	}
	
	final RubyValueWriter writer;
}
