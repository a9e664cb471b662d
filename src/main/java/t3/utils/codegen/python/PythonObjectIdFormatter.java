/*
 * Writes an ObjectId as an ObjectId call on its hex string and registers the import. The generated
 * Python rebuilds the same id from that text.
 */
package t3.utils.codegen.python;

import org.bson.types.ObjectId;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

class PythonObjectIdFormatter extends BaseSerializer
{
	PythonObjectIdFormatter(PythonValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		ObjectId id = (ObjectId)value;
		
		writer.requireLibrary("bson.objectid.ObjectId");
		
		append(sb, "ObjectId(" + writer.quoteString(id.toHexString()) + ")");
	}
	
	final PythonValueWriter writer;
}
