/*
 * Marks the bson library as needed, then writes a from_string call on the quoted hex form, so the
 * generated code rebuilds the same 12-byte id.
 */
package t3.utils.codegen.ruby;

import org.bson.types.ObjectId;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

/**
 * Writes an ObjectId from its 24-digit hex string.
 */
class RubyObjectIdFormatter extends BaseSerializer
{
	RubyObjectIdFormatter(RubyValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		writer.requireLibrary("bson");
		
		append(sb, "BSON::ObjectId.from_string(" + RubyValueWriter.quoteString(((ObjectId)value).toHexString()) + ")");
	}
	
	final RubyValueWriter writer;
}
