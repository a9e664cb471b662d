package t3.dataman.mongodb.query;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Date;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.EditorContext;
import t3.utils.bson2.JsonParser2;
import t3.utils.document.FieldType;

/**
 * Turns a value of one type into a value of another, as far as its text allows, when the type of
 * a value editor changes.
 */
final class ValueConverter {
	private static final EditorContext DEFAULTS = new EditorContext();

	private ValueConverter() {
	}

	/** The value as a value of the type to; null when it has no such form. */
	static Object convert(FieldType from, Object value, FieldType to) {
		if (from == to) {
			return value;
		}
		if (value == null) {
			return null;
		}
		String text = value instanceof ObjectId ? ((ObjectId) value).toHexString()
				: value instanceof Date ? ((Date) value).toInstant().toString() : value.toString().trim();
		try {
			switch (to) {
			case STRING:
				return text;
			case NUMBER:
				return Double.valueOf(text);
			case NUMBER_INT:
				return (int) Double.parseDouble(text);
			case NUMBER_LONG:
				return (long) Double.parseDouble(text);
			case NUMBER_DECIMAL:
				return new Decimal128(new BigDecimal(text));
			case OBJECT_ID:
				return ObjectId.isValid(text) ? new ObjectId(text) : null;
			case BOOLEAN:
				return "true".equalsIgnoreCase(text) ? Boolean.TRUE : "false".equalsIgnoreCase(text) ? Boolean.FALSE : null;
			case DATE:
				Instant instant = JsonParser2.parseInstant(text);
				return instant == null ? null : Date.from(instant);
			default:
				return null;
			}
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The value a new input of the type starts with. */
	static Object defaultValue(FieldType type) {
		return DEFAULTS.getDefaultValue(type);
	}
}
