package t3.utils.bson2;

import com.mongodb.BasicDBObject;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;

import org.apache.commons.math3.util.Pair;

import t3.utils.bson.DbObjectConverter;
import t3.utils.document.Document2;
import t3.utils.json.JsonParseException;

/**
 * Parses loose and extended JSON (mongo shell values and $-wrappers) into driver objects. It is
 * ExtendedJsonParser, with the document tree turned into a BasicDBObject.
 */
public class JsonParser2 {
	private static final DateTimeFormatter INSTANT_FORMAT = new DateTimeFormatterBuilder()
			.append(DateTimeFormatter.ISO_LOCAL_DATE)
			.optionalStart().appendLiteral('T').append(DateTimeFormatter.ISO_LOCAL_TIME).optionalEnd()
			.optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
			.optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
			.parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
			.parseDefaulting(ChronoField.OFFSET_SECONDS, 0)
			.toFormatter();

	private final ExtendedJsonParser parser = new ExtendedJsonParser();

	/**
	 * Parses one document; blank text gives an empty one.
	 */
	public BasicDBObject parse(String json) throws JsonParseException {
		return parse(json, true);
	}

	/**
	 * Parses one document; relaxed allows unquoted keys and comments. Blank text gives an empty
	 * document.
	 */
	public BasicDBObject parse(String json, boolean relaxed) throws JsonParseException {
		Document2 document = parser.parse(json, relaxed);
		return document == null ? new BasicDBObject() : (BasicDBObject) DbObjectConverter.toDbObject(document);
	}

	/**
	 * Parses the document that starts at or after start into the given object. The first of the
	 * pair is the offset just after it, or -1 when only blanks are left.
	 */
	public Pair<Integer, BasicDBObject> parse(String json, BasicDBObject into, int start, boolean relaxed) throws JsonParseException {
		Document2 document = parser.parse(json, start, relaxed);
		if (document == null) {
			return new Pair<>(-1, into);
		}
		into.putAll(DbObjectConverter.toDbObject(document));
		return new Pair<>(parser.getEndOffset(), into);
	}

	/**
	 * Reads a date as written in ISODate: "2020-01-31", "2020-01-31T10:00:00.123Z" or with an offset
	 * such as +02:00; without an offset it is UTC. Text that does not fit gives null.
	 */
	public static Instant parseInstant(String text) {
		if (text == null) {
			return null;
		}
		try {
			return OffsetDateTime.from(INSTANT_FORMAT.parse(text.trim().replace(' ', 'T'))).toInstant();
		} catch (DateTimeParseException e) {
			return null;
		}
	}
}
