package t3.utils.serialization.json.binary;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import org.bson.types.Binary;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;

/**
 * Writes binary data (Binary, byte[] or UUID): in the shell as BinData(subtype, "base64"), or
 * UUID("...") for a standard UUID; in JSON as { "$binary" : "base64", "$type" : "hex" }. With
 * CUT_OFF_BINARY_BLOBS long data is shortened to its start followed by "...".
 */
public class BinarySerializer extends BaseSerializer {
	static final int CUT_OFF_BYTES = 384;

	private final boolean shell;

	public BinarySerializer(boolean shell) {
		this.shell = shell;
	}

	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		int subtype;
		byte[] data;
		if (object instanceof UUID) {
			UUID uuid = (UUID) object;
			subtype = 4;
			data = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
		} else if (object instanceof Binary) {
			subtype = ((Binary) object).getType() & 0xff;
			data = ((Binary) object).getData();
		} else {
			subtype = 0;
			data = (byte[]) object;
		}
		if (shell && subtype == 4 && data.length == 16) {
			ByteBuffer buffer = ByteBuffer.wrap(data);
			append(output, "UUID(\"" + new UUID(buffer.getLong(), buffer.getLong()) + "\")");
			return;
		}
		boolean cut = mode == SerializationMode.CUT_OFF_BINARY_BLOBS && data.length > CUT_OFF_BYTES;
		String base64 = Base64.getEncoder().encodeToString(cut ? Arrays.copyOf(data, CUT_OFF_BYTES) : data) + (cut ? "..." : "");
		if (shell) {
			append(output, "BinData(" + subtype + ", \"" + base64 + "\")");
		} else {
			append(output, "{ \"$binary\" : \"" + base64 + "\", \"$type\" : \"" + String.format("%02x", subtype) + "\" }");
		}
	}
}
