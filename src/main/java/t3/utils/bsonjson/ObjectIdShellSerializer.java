/*
 * Writes an ObjectId in the shell form ObjectId("<hex>"), using its hex toString. Any value that
 * is not an ObjectId fails the cast.
 */
package t3.utils.bsonjson;

import org.bson.types.ObjectId;

import app.utils.SerializationMode;

public class ObjectIdShellSerializer extends BaseSerializer {
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		ObjectId objectId = (ObjectId) object;
		append(output, "ObjectId(\"");
		append(output, objectId.toString());
		append(output, "\")");
	}
}
