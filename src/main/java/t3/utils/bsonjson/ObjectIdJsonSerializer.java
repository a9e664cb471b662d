/*
 * Writes an ObjectId in the extended-JSON form { "$oid" : "<hex>" }, using the hex string from
 * ObjectId.toString. The value must be an ObjectId.
 */
package t3.utils.bsonjson;

import org.bson.types.ObjectId;

import app.utils.SerializationMode;

class ObjectIdJsonSerializer extends BaseSerializer {
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		ObjectId objectId = (ObjectId) object;
		append(output, "{ \"$oid\" : \"");
		append(output, objectId.toString());
		append(output, "\" }");
	}
}
