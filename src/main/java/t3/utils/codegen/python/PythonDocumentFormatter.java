/*
 * Writes a document as a Python dict literal, or in SORT_CLAUSE mode as a one-line Python list.
 * Elements come from a ValueList and are formatted by writeElement. In the dict form, the writer's
 * indent and newLine calls put each element on its own line.
 */
package t3.utils.codegen.python;

import app.utils.SerializationMode;
import t3.utils.bsonjson.Serializer;
import t3.utils.bson.values.ValueList;
import t3.utils.bson.values.ValueTypeInfo;
import t3.utils.codegen.BaseCollectionFormatter;

class PythonDocumentFormatter extends BaseCollectionFormatter
{
	public PythonDocumentFormatter(PythonValueWriter writer, Serializer builder, ValueTypeInfo typeInfo)
	{
		super(writer, builder, typeInfo);
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		ValueList list = toValueList(value);
		
		// In a sort clause the elements go on one line, padded inside the brackets and separated
		// by comma and space. Three elements give "[ a, b, c ]", and an empty document gives "[]".
		if (mode == SerializationMode.SORT_CLAUSE)
		{
			append(sb, "[");
			
			if (list.getSize() > 0)
				append(sb, " ");
				
			int pos = 0;
			
			for (Object item : list)
			{
				writeElement(item, sb, mode);
				
				++pos;
				
				if (pos < list.getSize())
					append(sb, ", ");
			}
			
			if (list.getSize() > 0)
				append(sb, " ");
				
			append(sb, "]");
		}
		else
		{
			append(sb, "{");
			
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
				
				if (pos < list.getSize())
				{
					append(sb, ",");
					writer.newLine(sb);
				}
			}
			
			// Indent drops before the last break, so the closing brace lines up with the line that
			// opened it.
			if (list.getSize() > 0)
			{
				decreaseIndent();
				writer.newLine(sb);
			}
			
			append(sb, "}");
		}
	}
	
	final PythonValueWriter writer;
}
