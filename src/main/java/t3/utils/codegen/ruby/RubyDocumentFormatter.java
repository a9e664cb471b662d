package t3.utils.codegen.ruby;

import app.utils.SerializationMode;
import t3.utils.bsonjson.Serializer;
import t3.utils.bson.values.ValueTypeInfo;
import t3.utils.codegen.BaseCollectionFormatter;

/**
 * Writes a document as a Ruby hash, one "key" => value pair a line; an empty document is "{}". A
 * hash keeps its order, so sorts are written the same way.
 */
class RubyDocumentFormatter extends BaseCollectionFormatter
{
	public RubyDocumentFormatter(RubyValueWriter writer, Serializer builder, ValueTypeInfo typeInfo)
	{
		super(writer, builder, typeInfo);
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		RubyArrayFormatter.writeItems(this, writer, toValueList(value), "{", "}", sb, mode);
	}
	
	final RubyValueWriter writer;
}
