package t3.utils.codegen.ruby;

import app.utils.SerializationMode;
import t3.utils.bsonjson.Serializer;
import t3.utils.bson.values.ValueList;
import t3.utils.bson.values.ValueTypeInfo;
import t3.utils.codegen.BaseCollectionFormatter;

/**
 * Writes a list as a Ruby array, one element a line; an empty list is "[]".
 */
class RubyArrayFormatter extends BaseCollectionFormatter
{
	public RubyArrayFormatter(RubyValueWriter writer, Serializer builder, ValueTypeInfo typeInfo)
	{
		super(writer, builder, typeInfo);
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		writeItems(this, writer, toValueList(value), "[", "]", sb, mode);
	}
	
	/**
	 * The items between the brackets, each on its own line one level deeper, with commas between
	 * them; the closing bracket goes back to the outer level.
	 */
	static void writeItems(BaseCollectionFormatter formatter, RubyValueWriter writer, ValueList list, String open, String close, StringBuilder sb, SerializationMode mode)
	{
		formatter.append(sb, open);
		
		if (list.getSize() == 0)
		{
			formatter.append(sb, close);
			return;
		}
		
		writer.getWriter().increaseIndent();
		writer.newLine(sb);
		
		int pos = 0;
		
		for (Object item : list)
		{
			writer.writeValue(item, sb, mode);
			
			++pos;
			
			if (pos < list.getSize())
			{
				formatter.append(sb, ",");
				writer.newLine(sb);
			}
		}
		
		writer.getWriter().decreaseIndent();
		writer.newLine(sb);
		
		formatter.append(sb, close);
	}
	
	final RubyValueWriter writer;
}
