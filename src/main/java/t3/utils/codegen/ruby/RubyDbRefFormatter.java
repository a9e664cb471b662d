/*
 * Writes a DBRef as a plain document rather than a dedicated Ruby type. The document has $ref and
 * $id keys in that order, plus $db only when a database name is set. It is handed to writeElement,
 * which in RubyValueWriter reaches the document formatter.
 */
package t3.utils.codegen.ruby;

import com.mongodb.BasicDBObject;
import com.mongodb.DBRef;

import app.utils.CollationConverter;
import app.utils.SerializationMode;
import t3.utils.bsonjson.Serializer;
import t3.utils.codegen.BaseContainerFormatter;

class RubyDbRefFormatter extends BaseContainerFormatter
{
	public RubyDbRefFormatter(RubyValueWriter writer, Serializer builder)
	{
		super(writer, builder);
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		DBRef ref = (DBRef)value;
		
		BasicDBObject doc = CollationConverter.toDocument("$ref", ref.getCollectionName(), "$id", ref.getId());
		
		if (ref.getDatabaseName() != null)
			doc.append("$db", ref.getDatabaseName());
		
		writeElement(doc, sb, mode);
	}
	
	final RubyValueWriter writer;
}
