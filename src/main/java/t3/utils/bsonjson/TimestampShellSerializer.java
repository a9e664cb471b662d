/*
 * Writes a BSONTimestamp in shell form, time first and then increment. Time 5 and increment 1 give
 * Timestamp(5, 1).
 */
package t3.utils.bsonjson;

import org.bson.types.BSONTimestamp;

import app.utils.SerializationMode;

class TimestampShellSerializer extends BaseSerializer {
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		BSONTimestamp timestamp = (BSONTimestamp) object;
		append(output, "Timestamp(");
		append(output, new Integer(timestamp.getTime()).toString());
		append(output, ", ");
		append(output, new Integer(timestamp.getInc()).toString());
		append(output, ")");
	}
}
