package t3.utils.document;

/**
 * The BSON type of a document field, with the type number the server uses ($type) and the name
 * shown to the user.
 */
public enum FieldType {
	NUMBER(1, "Double"),
	STRING(2, "String"),
	OBJECT(3, "Object"),
	DOCUMENT(3, "Document"),
	ARRAY(4, "Array"),
	ARRAY_DOCUMENT(4, "Array of documents"),
	BINARY(5, "Binary"),
	UNDEFINED(6, "Undefined"),
	OBJECT_ID(7, "ObjectId"),
	BOOLEAN(8, "Boolean"),
	DATE(9, "Date"),
	NULL(10, "Null"),
	REGEX(11, "Regular Expression"),
	DBREF(12, "DBRef"),
	CODE(13, "Code"),
	SYMBOL(14, "Symbol"),
	CODE_WITH_SCOPE(15, "Code with scope"),
	NUMBER_INT(16, "Int32"),
	TIMESTAMP(17, "Timestamp"),
	NUMBER_LONG(18, "Int64"),
	NUMBER_DECIMAL(19, "Decimal128"),
	MIN_KEY(-1, "MinKey"),
	MAX_KEY(127, "MaxKey"),
	COLLECTION(null, "Collection"),
	ALL_TEXT_FIELDS(null, "All text fields"),
	UNKNOWN(null, "Unknown");

	private final Integer mongoTypeId;
	private final String description;

	FieldType(Integer mongoTypeId, String description) {
		this.mongoTypeId = mongoTypeId;
		this.description = description;
	}

	/**
	 * The server's type number, or null for the types that exist only in the application.
	 */
	public Integer getMongoTypeId() {
		return mongoTypeId;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The first type with that number, so 3 gives OBJECT and 4 gives ARRAY; null or an unknown
	 * number gives UNKNOWN.
	 */
	public static FieldType fromMongoTypeId(Integer id) {
		for (FieldType type : values()) {
			if (type.mongoTypeId != null && type.mongoTypeId.equals(id)) {
				return type;
			}
		}
		return UNKNOWN;
	}

	@Override
	public String toString() {
		return description;
	}
}
