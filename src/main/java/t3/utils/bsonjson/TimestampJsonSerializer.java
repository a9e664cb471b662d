/*
 * Writes a BSONTimestamp's time and increment as extended JSON. Time 5 and increment 1 give {
 * "$timestamp" : { "t" : 5, "i" : 1 } }.
 */
package t3.utils.bsonjson;

import org.bson.types.BSONTimestamp;

import app.utils.SerializationMode;

class TimestampJsonSerializer extends BaseSerializer {
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		BSONTimestamp timestamp = (BSONTimestamp) object;
		append(output, "{ \"$timestamp\" : { \"t\" : ");
		append(output, new Integer(timestamp.getTime()).toString());
		append(output, ", \"i\" : ");
		append(output, new Integer(timestamp.getInc()).toString());
		append(output, " } }");
	}
}
