/*
 * Checks a document against a collection validator. matchesValidator takes the $jsonSchema part
 * out of the validator and checks it with the recursive matches walk, which hasType serves for
 * type names. It then hands the rest of the query to mongo-java-server's matcher.
 */
package stubs;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.backend.ValueComparator;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.BsonTimestamp;
import de.bwaldvogel.mongo.bson.Decimal128;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.bson.ObjectId;

/**
 * Stand-in for MongoDB's collection validators, part of {@link MongoStubServer}: a validator is a
 * query, checked with mongo-java-server's matcher, whose {@code $jsonSchema} part (which that
 * matcher lacks) is checked here: bsonType, type, required, properties, additionalProperties,
 * enum, minimum/maximum, length, pattern, items and the schema combinators.
 */
final class StubJsonSchema {

	private StubJsonSchema() {
	}

	static boolean matchesValidator(Document document, Document validator) {
		Document query = validator.clone();
		Object schema = query.remove("$jsonSchema");
		if (schema instanceof Document && !matches(document, (Document) schema)) {
			return false;
		}
		return query.isEmpty() || new DefaultQueryMatcher().matches(document, query);
	}

	@SuppressWarnings("unchecked")
	static boolean matches(Object value, Document schema) {
		for (Map.Entry<String, Object> keyword : schema.entrySet()) {
			Object rule = keyword.getValue();
			switch (keyword.getKey()) {
				case "bsonType":
				// type and bsonType share one set of names here, so a type of int or objectId
				// passes. MongoDB's type keyword takes only JSON Schema type names.
				case "type": {
					List<?> types = rule instanceof List ? (List<?>) rule : List.of(rule);
					if (types.stream().noneMatch(type -> hasType(value, String.valueOf(type)))) {
						return false;
					}
					break;
				}
				case "required":
					if (value instanceof Document && ((List<String>) rule).stream().anyMatch(field -> !((Document) value).containsKey(field))) {
						return false;
					}
					break;
				case "properties":
					if (value instanceof Document) {
						for (Map.Entry<String, Object> property : ((Document) rule).entrySet()) {
							Document object = (Document) value;
							if (object.containsKey(property.getKey()) && !matches(object.get(property.getKey()), (Document) property.getValue())) {
								return false;
							}
						}
					}
					break;
				case "additionalProperties":
					if (value instanceof Document) {
						Document properties = schema.get("properties") instanceof Document ? (Document) schema.get("properties") : new Document();
						for (Map.Entry<String, Object> field : ((Document) value).entrySet()) {
							if (!properties.containsKey(field.getKey())
									&& (Boolean.FALSE.equals(rule) || rule instanceof Document && !matches(field.getValue(), (Document) rule))) {
								return false;
							}
						}
					}
					break;
				case "enum":
					if (((List<?>) rule).stream().noneMatch(option -> ValueComparator.asc().compare(option, value) == 0)) {
						return false;
					}
					break;
				case "minimum":
				case "maximum":
					if (value instanceof Number) {
						int comparison = Double.compare(((Number) value).doubleValue(), ((Number) rule).doubleValue());
						boolean exclusive = Boolean.TRUE.equals(schema.get(keyword.getKey().equals("minimum") ? "exclusiveMinimum" : "exclusiveMaximum"));
						int sign = keyword.getKey().equals("minimum") ? 1 : -1;
						if (comparison * sign < 0 || exclusive && comparison == 0) {
							return false;
						}
					}
					break;
				case "minLength":
				case "maxLength":
				case "minItems":
				case "maxItems":
				case "minProperties":
				case "maxProperties": {
					int size = value instanceof String ? ((String) value).codePointCount(0, ((String) value).length())
							: value instanceof List ? ((List<?>) value).size() : value instanceof Document ? ((Document) value).size() : -1;
					int limit = ((Number) rule).intValue();
					if (size >= 0 && (keyword.getKey().startsWith("min") ? size < limit : size > limit)) {
						return false;
					}
					break;
				}
				case "pattern":
					if (value instanceof String && !Pattern.compile(String.valueOf(rule)).matcher((String) value).find()) {
						return false;
					}
					break;
				case "items":
					if (value instanceof List && rule instanceof Document
							&& ((List<?>) value).stream().anyMatch(item -> !matches(item, (Document) rule))) {
						return false;
					}
					break;
				case "allOf":
					if (((List<Document>) rule).stream().anyMatch(sub -> !matches(value, sub))) {
						return false;
					}
					break;
				case "anyOf":
					if (((List<Document>) rule).stream().noneMatch(sub -> matches(value, sub))) {
						return false;
					}
					break;
				case "oneOf":
					if (((List<Document>) rule).stream().filter(sub -> matches(value, sub)).count() != 1) {
						return false;
					}
					break;
				case "not":
					if (matches(value, (Document) rule)) {
						return false;
					}
					break;
				// Keywords not handled above, such as multipleOf, uniqueItems, patternProperties
				// or dependencies, are skipped and never fail a document. MongoDB applies these
				// and rejects a schema with an unknown keyword.
				default:
					break;
			}
		}
		return true;
	}

	private static boolean hasType(Object value, String type) {
		switch (type) {
			case "object":
				return value instanceof Document;
			case "array":
				return value instanceof List;
			case "string":
				return value instanceof String;
			case "int":
				return value instanceof Integer;
			case "long":
				return value instanceof Long;
			case "double":
				return value instanceof Double;
			case "decimal":
				return value instanceof Decimal128;
			case "number":
				return value instanceof Integer || value instanceof Long || value instanceof Double || value instanceof Decimal128;
			case "bool":
			case "boolean":
				return value instanceof Boolean;
			case "date":
				return value instanceof Instant;
			case "objectId":
				return value instanceof ObjectId;
			case "null":
				return value == null;
			case "binData":
				return value instanceof BinData || value instanceof java.util.UUID;
			case "timestamp":
				return value instanceof BsonTimestamp;
			case "regex":
				return value instanceof de.bwaldvogel.mongo.bson.BsonRegularExpression;
			default:
				return false;
		}
	}
}
