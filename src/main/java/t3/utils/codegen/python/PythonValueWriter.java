package t3.utils.codegen.python;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBRef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.bson.BsonNull;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;

import app.utils.SerializationMode;
import t3.utils.bson.values.ValueTypes;
import t3.utils.bsonjson.BaseSerializer;
import t3.utils.codegen.BaseValueWriter;
import t3.utils.formatter.Formatter;

/**
 * Writes values as Python (PyMongo and bson) literals: dicts, lists, str, int, float, True, False,
 * None and the bson types, noting the imports they need.
 */
public class PythonValueWriter extends BaseValueWriter {
	/** Dates as the formatter splits them: local time with milliseconds, then a +hhmm offset (UTC). */
	static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

	static {
		isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public PythonValueWriter(Formatter writer) {
		setWriter(writer);

		registerFormatter(ArrayList.class, new PythonArrayFormatter(this, this, ValueTypes.forClass(ArrayList.class)));
		registerFormatter(BasicDBList.class, new PythonArrayFormatter(this, this, ValueTypes.forClass(BasicDBList.class)));
		registerFormatter(BasicDBObject.class, new PythonDocumentFormatter(this, this, ValueTypes.forClass(BasicDBObject.class)));

		registerFormatter(Map.Entry.class, new PythonEntryFormatter(this, this));
		registerFormatter(DBRef.class, new PythonDbRefFormatter(this, this));

		registerFormatter(Pattern.class, new PythonRegexFormatter(this));
		registerFormatter(ObjectId.class, new PythonObjectIdFormatter(this));
		registerFormatter(Date.class, new PythonDatetimeFormatter(this));
		registerFormatter(MaxKey.class, new PythonMaxKeyFormatter(this));
		registerFormatter(MinKey.class, new PythonMinKeyFormatter(this));
		registerFormatter(Decimal128.class, new PythonDecimal128Formatter(this));
		registerFormatter(Integer.class, new PythonIntegerFormatter(this));
		registerFormatter(Long.class, new PythonInt64Formatter(this));
		registerFormatter(String.class, new PythonStringFormatter(this));
		registerFormatter(Double.class, new PythonDoubleFormatter(this));

		registerFormatter(Boolean.class, new Literal() {
			@Override
			public void writeValue(Object value, StringBuilder sb, SerializationMode mode) {
				append(sb, ((Boolean) value) ? "True" : "False");
			}
		});
		registerFormatter(BsonNull.class, new Literal());
		registerFormatter(null, new Literal());
	}

	/** None, and the base of the other plain Python literals. */
	private static class Literal extends BaseSerializer {
		@Override
		public void writeValue(Object value, StringBuilder sb, SerializationMode mode) {
			append(sb, "None");
		}
	}

	/** A Python string literal in double quotes; characters outside printable ASCII are escaped. */
	public static String quoteString(String input) {
		StringBuilder quoted = new StringBuilder("\"");
		input.codePoints().forEach(c -> {
			switch (c) {
			case '"':
				quoted.append("\\\"");
				break;
			case '\\':
				quoted.append("\\\\");
				break;
			case '\n':
				quoted.append("\\n");
				break;
			case '\r':
				quoted.append("\\r");
				break;
			case '\t':
				quoted.append("\\t");
				break;
			default:
				if (c >= 32 && c < 0x7f) {
					quoted.append((char) c);
				} else if (c <= 0xffff) {
					quoted.append(String.format("\\u%04x", c));
				} else {
					quoted.append(String.format("\\U%08x", c));
				}
			}
		});
		return quoted.append('"').toString();
	}

	/** A key or string value: Python 3 strings are Unicode, so it is quoted as any string. */
	public static String quoteKey(String key) {
		return quoteString(key);
	}
}
