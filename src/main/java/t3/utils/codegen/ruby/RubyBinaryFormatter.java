/*
 * Writes BSON binary data as Ruby code that packs a byte array into a string and wraps it in
 * BSON::Binary with a subtype symbol. Each known subtype maps to its own symbol. Any other subtype
 * is written as :user, and the writer is given a comment naming the real subtype.
 */
package t3.utils.codegen.ruby;

import java.io.StringWriter;

import org.bson.BsonBinarySubType;
import org.bson.types.Binary;

import app.utils.SerializationMode;
import app.utils.StringUtils3;
import t3.utils.bsonjson.BaseSerializer;

class RubyBinaryFormatter extends BaseSerializer
{
	RubyBinaryFormatter(RubyValueWriter writer)
	{
		this.writer = writer;
	}
	
	@Override
	public void writeValue(Object value, StringBuilder sb, SerializationMode mode)
	{
		Binary bin = (Binary)value;
		
		writer.requireLibrary("bson");
		
		StringWriter strings = new StringWriter();
		
		byte[] bytes = bin.getData();
		
		for (int i = 0; i < bytes.length; ++i)
		{
			if (i > 0)
				strings.write(", ");
				
			// Masking with 0xff makes each byte print as an unsigned value from 0 to 255. A byte
			// of -1, for example, prints as 0xff.
			strings.write(String.format("0x%02x", bytes[i] & 0xff));
		}
		
		byte subtype = bin.getType();
		
		String type;
		
		if (subtype == BsonBinarySubType.BINARY.getValue())
			type = ":generic";
		else
		if (subtype == BsonBinarySubType.FUNCTION.getValue())
			type = ":function";
		else
		if (subtype == BsonBinarySubType.OLD_BINARY.getValue())
			type = ":old";
		else
		if (subtype == BsonBinarySubType.UUID_LEGACY.getValue())
			type = ":uuid_old";
		else
		if (subtype == BsonBinarySubType.UUID_STANDARD.getValue())
			type = ":uuid";
		else
		if (subtype == BsonBinarySubType.MD5.getValue())
			type = ":md5";
		else
		if (subtype == BsonBinarySubType.USER_DEFINED.getValue())
			type = ":user";
		else
		{
			// An unrecognised subtype still yields valid code. The appended comment keeps the
			// actual subtype name visible next to it.
			type = ":user";
			
			writer.appendComment(" # " + StringUtils3.subtypeName(subtype));
		}
		
		append(sb,
			String.format
			(
				"BSON::Binary.new([%s].pack(\"C*\"), %s)",
				strings.toString(),
				type
			)
		);
	}
	
	final RubyValueWriter writer;
}
