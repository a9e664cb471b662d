/*
 * Writes a list-like value as a Python list literal with one element per line inside square
 * brackets. The value is first turned into a ValueList, each element is formatted by writeElement,
 * and the shared writer's indent and newLine calls lay out the lines.
 */
package t3.utils.codegen.python;

import app.utils.SerializationMode;
import t3.utils.bsonjson.Serializer;
import t3.utils.bson.values.ValueList;
import t3.utils.bson.values.ValueTypeInfo;
import t3.utils.codegen.BaseCollectionFormatter;

class PythonArrayFormatter extends BaseCollectionFormatter
{
	public PythonArrayFormatter(PythonValueWriter writer, Serializer builder, ValueTypeInfo typeInfo)
	{
		super(writer, builder, typeInfo);
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		ValueList list = toValueList(value);
		
		append(sb, "[");
		
		// Only a non-empty list opens an indented block, so an empty value stays "[]" on one line.
		if (list.getSize() > 0)
		{
			increaseIndent();
			writer.newLine(sb);
		}
		
		int pos = 0;
		
		for (Object item : list)
		{
			writeElement(item, sb, mode);
			
			++pos;
			
			// A comma follows every element but the last, so three elements get two commas.
			if (pos < list.getSize())
			{
				append(sb, ",");
				writer.newLine(sb);
			}
		}

		if (list.getSize() > 0)
		{
			decreaseIndent();
			writer.newLine(sb);
		}
		
		append(sb, "]");
	}
	
	final PythonValueWriter writer;
}
