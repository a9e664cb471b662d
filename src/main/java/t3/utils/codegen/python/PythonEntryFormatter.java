/*
 * Writes one key/value pair, with the key quoted by the writer and the value written through
 * writeElement. In SORT_CLAUSE mode the pair becomes a tuple "(key, value)", which fits the
 * bracketed list that documents use in that mode. In other modes it is a dict member "key: value".
 */
package t3.utils.codegen.python;

import java.util.Map;

import app.utils.SerializationMode;
import t3.utils.bsonjson.Serializer;
import t3.utils.codegen.BaseContainerFormatter;

class PythonEntryFormatter extends BaseContainerFormatter
{
	public PythonEntryFormatter(PythonValueWriter writer, Serializer builder)
	{
		super(writer, builder);
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		Map.Entry entry = (Map.Entry)value;
		
		if (mode == SerializationMode.SORT_CLAUSE)
		{
			append(sb, "(" + writer.quoteKey((String)entry.getKey()) + ", ");
			writeElement(entry.getValue(), sb, mode);
			append(sb, ")");
		}
		else
		{
			append(sb, writer.quoteKey((String)entry.getKey()));
			append(sb, ": ");
			writeElement(entry.getValue(), sb, mode);
		}
	}
	
	final PythonValueWriter writer;
}
