package app.utils;

import java.math.BigDecimal;
import java.util.Date;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import t3.utils.bson.DbObjectConverter;
import t3.utils.document.FieldType;

/**
 * What the value editors work with: the types a value (such as the $id of a DBRef) may have, the
 * value a new field of each type starts with, and the converter that writes values as JSON.
 */
public class EditorContext {
	private static final FieldType[] VALUE_TYPES = { FieldType.OBJECT_ID, FieldType.STRING, FieldType.NUMBER_INT,
			FieldType.NUMBER_LONG, FieldType.NUMBER, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE };

	public FieldType[] getFieldTypes() {
		return VALUE_TYPES.clone();
	}

	/** The value a new field of the type starts with; null for a type without one. */
	public Object getDefaultValue(FieldType type) {
		switch (type) {
		case OBJECT_ID:
			return new ObjectId();
		case STRING:
			return "";
		case NUMBER_INT:
			return 0;
		case NUMBER_LONG:
			return 0L;
		case NUMBER:
			return 0.0;
		case NUMBER_DECIMAL:
			return new Decimal128(BigDecimal.ZERO);
		case BOOLEAN:
			return Boolean.FALSE;
		case DATE:
			return new Date();
		default:
			return null;
		}
	}

	public DbObjectConverter getJsonFormatter() {
		return new DbObjectConverter();
	}
}
