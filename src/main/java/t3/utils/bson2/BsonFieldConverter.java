/*
 * Recognises MongoDB extended JSON wrapper objects such as {"$oid": ...} or {"$numberLong": ...}
 * and turns them into BSON driver values. There are two parallel paths. parseValue reads a
 * BSONObject and returns the bare value, and toField reads an ArrayField2 and returns a
 * DocumentField that keeps the field name and is tagged with a FieldType. Each path tries one
 * matcher per wrapper in a fixed order and returns the first non-null result, or null when nothing
 * matches. Some wrappers give different types on the two paths: Pattern against
 * BsonRegularExpression, BSONTimestamp against BsonTimestamp, CodeWScope against CodeWithScope,
 * and DBRef against BsonDbPointer.
 */
package t3.utils.bson2;

import com.google.common.io.BaseEncoding;
import com.mongodb.DBRef;

import java.time.Instant;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bson.BSONObject;
import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.BitFlags;
import t3.utils.document.FieldType;
import t3.utils.document.DocumentField;
import t3.utils.document.ArrayField2;
import t3.utils.bson.DocumentConverter;

public class BsonFieldConverter {

    // Tries each extended JSON wrapper ($oid, $numberInt, ...) in turn.
    static Object parseValue(BSONObject object) {
        // Most matchers need exactly their own wrapper keys, so at most one of them can succeed.
        // parseDbRef counts no keys and is tried only after the earlier matchers decline.
        ObjectId objectId = parseObjectId(object);
        if (objectId != null) return objectId;

        Integer integer = parseInt(object);
        if (integer != null) return integer;

        Long l = parseLong(object);
        if (l != null) return l;

        Decimal128 decimal128 = parseDecimal(object);
        if (decimal128 != null) return decimal128;

        Date date = parseDate(object);
        if (date != null) return date;

        Binary binary = parseBinary(object);
        if (binary != null) return binary;

        BSONTimestamp bsonTimestamp = parseTimestamp(object);
        if (bsonTimestamp != null) return bsonTimestamp;

        Pattern pattern = parseRegex(object);
        if (pattern != null) return pattern;

        DBRef dbRef = parseDbRef(object);
        if (dbRef != null) return dbRef;

        Code code = parseCode(object);
        if (code != null) return code;

        CodeWScope codeWScope = parseCodeWithScope(object);
        if (codeWScope != null) return codeWScope;

        MinKey minKey = parseMinKey(object);
        if (minKey != null) return minKey;

        MaxKey maxKey = parseMaxKey(object);
        if (maxKey != null) return maxKey;

        BsonUndefined undefined = parseUndefined(object);
        if (undefined != null) return undefined;

        // parseSymbol ends the chain, so an object that fits no wrapper makes parseValue return
        // null.
        return parseSymbol(object);
    }

    /**
     * Walks the same matchers as parseValue, but over the ArrayField2 tree. It returns a typed
     * DocumentField named after objectField, or null when no wrapper matches.
     */
    static DocumentField toField(ArrayField2 objectField) {
        DocumentField documentField = toObjectIdField(objectField);
        if (documentField != null) return documentField;

        documentField = toIntField(objectField);
        if (documentField != null) return documentField;

        documentField = toLongField(objectField);
        if (documentField != null) return documentField;

        documentField = toDecimalField(objectField);
        if (documentField != null) return documentField;

        documentField = toDateField(objectField);
        if (documentField != null) return documentField;

        documentField = toBinaryField(objectField);
        if (documentField != null) return documentField;

        documentField = toTimestampField(objectField);
        if (documentField != null) return documentField;

        documentField = toRegexField(objectField);
        if (documentField != null) return documentField;

        documentField = toDbRefField(objectField);
        if (documentField != null) return documentField;

        documentField = toCodeField(objectField);
        if (documentField != null) return documentField;

        documentField = toCodeWithScopeField(objectField);
        if (documentField != null) return documentField;

        documentField = toMinKeyField(objectField);
        if (documentField != null) return documentField;

        documentField = toMaxKeyField(objectField);
        if (documentField != null) return documentField;

        documentField = toUndefinedField(objectField);
        if (documentField != null) return documentField;

        return toSymbolField(objectField);
    }

    /**
     * Accepts only a lone $date key. A string goes through JsonParser2.parseInstant, and a number
     * is taken as milliseconds since the epoch. Any other value, or a string that parseInstant
     * cannot read, gives null.
     */
    static Date parseDate(BSONObject object) {
        if (object.containsField("$date") && object.keySet().size() == 1) {
            Object temp = object.get("$date");
            if (temp instanceof String) {
                Instant instant = JsonParser2.parseInstant((String) temp);
                if (instant != null) {
                    return Date.from(instant);
                }
            } else if (temp instanceof Number) {
                // longValue drops any fraction, so 1500.9 becomes a Date 1500 ms after the epoch.
                return new Date(((Number) temp).longValue());
            }
        }
        return null;
    }

    /**
     * Same rules as parseDate, but the Date is wrapped in a DocumentField tagged FieldType.DATE
     * under the field's own name.
     */
    private static DocumentField toDateField(ArrayField2 objectField) {
        if (objectField.getFields().size() == 1 && objectField.getField("$date") != null) {
            if (objectField.getField("$date").getValue() instanceof String) {
                Instant instant = JsonParser2.parseInstant((String) objectField.getField("$date").getValue());
                if (instant != null) {
                    return new DocumentField(objectField.getName(), FieldType.DATE, Date.from(instant));
                }
            } else if (objectField.getField("$date").getValue() instanceof Number) {
                Number number = (Number) objectField.getField("$date").getValue();
                return new DocumentField(objectField.getName(), FieldType.DATE, new Date(number.longValue()));
            }
            return null;
        }
        return null;
    }

    /**
     * Needs exactly $regex and $options, both strings. Each option character is mapped to a
     * java.util.regex flag by BitFlags.toPatternFlag, the flags are combined with bitwise OR, and
     * the pattern is then compiled with them.
     */
    static Pattern parseRegex(BSONObject object) {
        if (object.containsField("$regex") && object.containsField("$options") && object.keySet().size() == 2) {
            Object regex = object.get("$regex");
            Object options = object.get("$options");
            if (regex instanceof String && options instanceof String) {
                int optionsBits = 0;
                // Stops at the first option character without a matching flag
                for (char c : ((String) options).toCharArray()) {
                    int flag = BitFlags.toPatternFlag(c);
                    if (flag == 0)
                        break;
                    else
                        optionsBits |= flag;
                }
                // Any compile failure of the three caught kinds gives null instead of an
                // exception, including an invalid pattern or flag bits that Pattern.compile
                // rejects.
                try {
                    return Pattern.compile((String) regex, optionsBits);
                } catch (PatternSyntaxException e) {
                    return null;
                } catch (StringIndexOutOfBoundsException e) {
                    return null;
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Unlike parseRegex, this keeps the pattern and options as raw strings in a
     * BsonRegularExpression, so nothing is compiled or checked here.
     */
    private static DocumentField toRegexField(ArrayField2 objectField) {
        if (objectField.getFields().size() == 2 && objectField.getField("$regex") != null && objectField.getField("$options") != null) {
            if (objectField.getField("$regex").getValue() instanceof String && objectField.getField("$options").getValue() instanceof String) {
                String regex = (String) objectField.getField("$regex").getValue();
                String options = (String) objectField.getField("$options").getValue();
                return new DocumentField(objectField.getName(), FieldType.REGEX, new BsonRegularExpression(regex, options));
            }
            return null;
        }
        return null;
    }

    /**
     * Expects {"$timestamp": {"t": ..., "i": ...}} with exactly those two inner keys and numeric
     * values; for example t=1 and i=2 give BSONTimestamp(1, 2). Both numbers are narrowed with
     * intValue.
     */
    static BSONTimestamp parseTimestamp(BSONObject object) {
        if (object.containsField("$timestamp") && object.keySet().size() == 1) {
            Object timestamp = object.get("$timestamp");
            if (timestamp instanceof BSONObject) {
                BSONObject timestampObject = (BSONObject) timestamp;
                if (timestampObject.containsField("t") && timestampObject.containsField("i") && timestampObject.keySet().size() == 2) {
                    Object t = timestampObject.get("t");
                    Object i = timestampObject.get("i");
                    if (t instanceof Number && i instanceof Number) {
                        return new BSONTimestamp(((Number) t).intValue(), ((Number) i).intValue());
                    }
                }
            }
        }
        return null;
    }

    private static DocumentField toTimestampField(ArrayField2 objectField) {
        if (objectField.getFields().size() == 1 && objectField.getField("$timestamp") != null) {
            // The value under $timestamp must itself be a container field; a plain value gives
            // null.
            if (!(objectField.getField("$timestamp") instanceof ArrayField2)) {
                return null;
            }
            ArrayField2 timestampField = (ArrayField2) objectField.getField("$timestamp");
            if (timestampField.getFields().size() == 2 && timestampField.getField("t") != null && timestampField.getField("i") != null) {
                if (timestampField.getField("t").getValue() instanceof Number && timestampField.getField("i").getValue() instanceof Number) {
                    Number t = (Number) timestampField.getField("t").getValue();
                    Number i = (Number) timestampField.getField("i").getValue();
                    return new DocumentField(objectField.getName(), FieldType.TIMESTAMP, new BsonTimestamp(t.intValue(), i.intValue()));
                }
                return null;
            }
            return null;
        }
        return null;
    }

    /**
     * Matches only a lone $code key with a string value. An object that also has $scope has two
     * keys, so it falls through to parseCodeWithScope.
     */
    static Code parseCode(BSONObject object) {
        if (object.containsField("$code") && object.keySet().size() == 1) {
            Object code = object.get("$code");
            if (!(code instanceof String)) return null;
            Object scope = object.get("$scope");
            return new Code((String) code);
        }
        return null;
    }

    private static DocumentField toCodeField(ArrayField2 objectField) {
        if (objectField.getFields().size() == 1 && objectField.getField("$code") != null) {
            if (!(objectField.getField("$code").getValue() instanceof String)) {
                return null;
            }
            String code = (String) objectField.getField("$code").getValue();
            return new DocumentField(objectField.getName(), FieldType.CODE, new Code(code));
        }
        return null;
    }

    /**
     * Needs exactly $code as a string and $scope as a BSONObject. The scope object is handed to
     * CodeWScope as it is.
     */
    static CodeWScope parseCodeWithScope(BSONObject object) {
        if (object.containsField("$code") && object.containsField("$scope") && object.keySet().size() == 2) {
            Object code = object.get("$code");
            if (!(code instanceof String)) return null;
            Object scope = object.get("$scope");
            if (!(scope instanceof BSONObject)) {
                return null;
            }
            return new CodeWScope((String) code, (BSONObject) scope);
        }
        return null;
    }

    private static DocumentField toCodeWithScopeField(ArrayField2 objectField) {
        if (objectField.getFields().size() == 2 && objectField.getField("$code") != null && objectField.getField("$scope") != null) {
            if (!(objectField.getField("$code").getValue() instanceof String) || !(objectField.getField("$scope") instanceof ArrayField2)) {
                return null;
            }
            String code = (String) objectField.getField("$code").getValue();
            Document scope = DocumentConverter.toDocument((ArrayField2) objectField.getField("$scope"));
            return new DocumentField(objectField.getName(), FieldType.CODE_WITH_SCOPE, new CodeWithScope(code, scope));
        }
        return null;
    }

    /**
     * Only string values are parsed, so {"$numberInt": 5} gives null. Out-of-range text such as
     * "2147483648" makes Integer.parseInt throw, and that also becomes null.
     */
    static Integer parseInt(BSONObject object) {
        if (object.containsField("$numberInt") && object.keySet().size() == 1) {
            Object numberInt = object.get("$numberInt");
            if (numberInt instanceof String) {
                try {
                    return Integer.parseInt((String) numberInt);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Same checks as parseInt, with the result tagged NUMBER_INT.
     */
    private static DocumentField toIntField(ArrayField2 objectField) {
        if (objectField.getFields().size() == 1 && objectField.getField("$numberInt") != null) {
            if (!(objectField.getField("$numberInt").getValue() instanceof String)) {
                return null;
            }
            String numberInt = (String) objectField.getField("$numberInt").getValue();
            try {
                return new DocumentField(objectField.getName(), FieldType.NUMBER_INT, Integer.parseInt(numberInt));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Only string values are accepted. Text that Decimal128.parse cannot read raises
     * NumberFormatException, which becomes null.
     */
    static Decimal128 parseDecimal(BSONObject object) {
        if (object.containsField("$numberDecimal") && object.keySet().size() == 1) {
            Object numberDecimal = object.get("$numberDecimal");
            if (numberDecimal instanceof String) {
                try {
                    return Decimal128.parse((String) numberDecimal);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static DocumentField toDecimalField(ArrayField2 objectField) {
        if (objectField.getFields().size() == 1 && objectField.getField("$numberDecimal") != null) {
            if (!(objectField.getField("$numberDecimal").getValue() instanceof String)) {
                return null;
            }
            String numberDecimal = (String) objectField.getField("$numberDecimal").getValue();
            try {
                return new DocumentField(objectField.getName(), FieldType.NUMBER_DECIMAL, Decimal128.parse(numberDecimal));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Long.parseLong accepts only an optional sign and decimal digits. So "1e3", or
     * "9223372036854775808" which is one past the long maximum, both give null.
     */
    static Long parseLong(BSONObject object) {
        if (object.containsField("$numberLong") && object.keySet().size() == 1) {
            Object numberLong = object.get("$numberLong");
            if (numberLong instanceof String) {
                try {
                    return Long.parseLong((String) numberLong);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static DocumentField toLongField(ArrayField2 objectField) {
        if (objectField.getFields().size() == 1 && objectField.getField("$numberLong") != null) {
            if (!(objectField.getField("$numberLong").getValue() instanceof String)) {
                return null;
            }
            String numberLong = (String) objectField.getField("$numberLong").getValue();
            try {
                return new DocumentField(objectField.getName(), FieldType.NUMBER_LONG, Long.parseLong(numberLong));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The ObjectId string constructor throws IllegalArgumentException for text that is not a valid
     * 24-character hex id, and that exception becomes null.
     */
    static ObjectId parseObjectId(BSONObject object) {
        if (object.containsField("$oid") && object.keySet().size() == 1) {
            Object oid = object.get("$oid");
            if (oid instanceof String) {
                try {
                    return new ObjectId((String) oid);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static DocumentField toObjectIdField(ArrayField2 objectField) {
        if (objectField.getFields().size() == 1 && objectField.getField("$oid") != null) {
            if (!(objectField.getField("$oid").getValue() instanceof String)) {
                return null;
            }
            String oid = (String) objectField.getField("$oid").getValue();
            try {
                return new DocumentField(objectField.getName(), FieldType.OBJECT_ID, new ObjectId(oid));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Requires exactly $binary and $type, both strings. The payload is base64-decoded, so for
     * example "AQI=" gives the bytes 1 and 2.
     */
    static Binary parseBinary(BSONObject object) {
        if (object.containsField("$binary") && object.containsField("$type") && object.keySet().size() == 2) {
            Object binaryData = object.get("$binary");
            if (!(binaryData instanceof String)) return null;
            byte[] bytes;
            try {
                bytes = BaseEncoding.base64().decode((String) binaryData);
            } catch (Exception e) {
                return null;
            }
            Object typeField = object.get("$type");
            if (!(typeField instanceof String)) return null;
            String typeString = (String) typeField;
            // The subtype must be exactly two hex characters, "00" to "ff".
            if (typeString.length() != 2) return null;
            byte type;
            try {
                // Subtypes above 7f come out negative after the byte cast. For example, "80"
                // parses to 128 and is stored as -128.
                type = (byte) Integer.parseInt(typeString, 16);
            } catch (NumberFormatException e) {
                return null;
            }

            return new Binary(type, bytes);
        }
        return null;
    }

    private static DocumentField toBinaryField(ArrayField2 objectField) {
        if (objectField.getFields().size() == 2 && objectField.getField("$binary") != null && objectField.getField("$type") != null) {
            if (!(objectField.getField("$binary").getValue() instanceof String) || !(objectField.getField("$type").getValue() instanceof String)) {
                return null;
            }
            String binaryData = (String) objectField.getField("$binary").getValue();
            byte[] bytes;
            // Falls back to hex when the data is not valid base64
            try {
                // Base64 is tried first, so text that is valid in both alphabets is read as
                // base64. For example, "AABB" becomes three bytes rather than two hex bytes.
                bytes = BaseEncoding.base64().decode(binaryData);
            } catch (Exception e) {
                try {
                    bytes = BaseEncoding.base16().decode(binaryData);
                } catch (Exception ex) {
                    return null;
                }
            }
            // There is no length check here, unlike parseBinary. Subtypes "00" to "ff" are read.
            byte type;
            try {
                String typeString = (String) objectField.getField("$type").getValue();
                // Without a length check, a three-digit type such as "100" parses to 256, and the
                // byte cast keeps only its low 8 bits, giving 0.
                type = (byte) Integer.parseInt(typeString, 16);
            } catch (NumberFormatException e) {
                return null;
            }
            return new DocumentField(objectField.getName(), FieldType.BINARY, new Binary(type, bytes));
        }
        return null;
    }

    /**
     * Requires a string $ref and some $id. Other keys are not counted and are ignored. When $db is
     * a string, the three-argument DBRef is used with the database name first; otherwise the
     * two-argument form is used. The $id value is passed on unchanged.
     */
    static DBRef parseDbRef(BSONObject object) {
        if (object.containsField("$ref") && object.containsField("$id")) {
            Object ref = object.get("$ref");
            if (!(ref instanceof String)) return null;
            Object idObject = object.get("$db");
            if (idObject != null && (idObject instanceof String)) {
                return new DBRef((String) idObject, (String) ref, object.get("$id"));
            } else {
                return new DBRef((String) ref, object.get("$id"));
            }
        }
        return null;
    }

    private static DocumentField toDbRefField(ArrayField2 objectField) {
        // Allows $ref and $id plus an optional string $db, and the value of $id must already be an
        // ObjectId.
        if (objectField.getFields().size() != 2 && objectField.getFields().size() != 3) {
            return null;
        }
        // With three fields, the third must be a string $db. With two fields, a key other than
        // $ref and $id is caught by the null checks just below.
        if (objectField.getFields().size() == 3 && !(objectField.getField("$db") != null && objectField.getField("$db").getValue() instanceof String)) {
            return null;
        }
        if (objectField.getField("$ref") == null || objectField.getField("$id") == null) {
            return null;
        }
        if (!(objectField.getField("$ref").getValue() instanceof String) || !(objectField.getField("$id").getValue() instanceof ObjectId)) {
            return null;
        }
        String ref = (String) objectField.getField("$ref").getValue();
        // Builds the pointer namespace. For example, $db "shop" and $ref "orders" give
        // "shop.orders"; without $db it is just the $ref name.
        StringBuilder fieldBuilder = new StringBuilder();
        ObjectId idObject = (ObjectId) objectField.getField("$id").getValue();
        if (objectField.getField("$db") != null && (objectField.getField("$db").getValue() instanceof String)) {
            fieldBuilder.append((String) objectField.getField("$db").getValue()).append('.').append(ref);
        } else {
            fieldBuilder.append(ref);
        }

        return new DocumentField(objectField.getName(), FieldType.DBREF, new BsonDbPointer(fieldBuilder.toString(), idObject));
    }

    /**
     * Only an Integer equal to 1 matches, so a Long 1 or a Boolean true gives null.
     */
    static MinKey parseMinKey(BSONObject object) {
        if (object.containsField("$minKey") && object.keySet().size() == 1) {
            Object minKeyValue = object.get("$minKey");
            if (minKeyValue instanceof Integer && ((Integer) minKeyValue) == 1) return new MinKey();
        }
        return null;
    }

    private static DocumentField toMinKeyField(ArrayField2 objectField) {
        if (objectField.getFields().size() == 1 && objectField.getField("$minKey") != null) {
            if (!(objectField.getField("$minKey").getValue() instanceof Integer)) {
                return null;
            }
            Integer minKeyValue = (Integer) objectField.getField("$minKey").getValue();
            if (minKeyValue != null && (minKeyValue == 1))
                return new DocumentField(objectField.getName(), FieldType.MIN_KEY, new MinKey());
            return null;
        }
        return null;
    }

    /**
     * Same rule as parseMinKey: the value must be the Integer 1.
     */
    static MaxKey parseMaxKey(BSONObject object) {
        if (object.containsField("$maxKey") && object.keySet().size() == 1) {
            Object maxKeyValue = object.get("$maxKey");
            if (maxKeyValue instanceof Integer && ((Integer) maxKeyValue) == 1) return new MaxKey();
        }
        return null;
    }

    private static DocumentField toMaxKeyField(ArrayField2 objectField) {
        if (objectField.getFields().size() == 1 && objectField.getField("$maxKey") != null) {
            if (!(objectField.getField("$maxKey").getValue() instanceof Integer)) {
                return null;
            }
            Integer maxKeyValue = (Integer) objectField.getField("$maxKey").getValue();
            if (maxKeyValue != null && (maxKeyValue == 1))
                return new DocumentField(objectField.getName(), FieldType.MAX_KEY, new MaxKey());
            return null;
        }
        return null;
    }

    /**
     * Only Boolean true matches, so {"$undefined": false} gives null.
     */
    static BsonUndefined parseUndefined(BSONObject object) {
        if (object.containsField("$undefined") && object.keySet().size() == 1) {
            Object undefinedValue = object.get("$undefined");
            if (undefinedValue instanceof Boolean && ((Boolean) undefinedValue)) return new BsonUndefined();
        }
        return null;
    }

    private static DocumentField toUndefinedField(ArrayField2 objectField) {
        if (objectField.getFields().size() == 1 && objectField.getField("$undefined") != null) {
            if (!(objectField.getField("$undefined").getValue() instanceof Boolean)) return null;
            if ((Boolean) objectField.getField("$undefined").getValue()) {
                return new DocumentField(objectField.getName(), FieldType.UNDEFINED, new BsonUndefined());
            }
            return null;
        }
        return null;
    }

    /**
     * With exactly one key, the value under "$symbol" can only be a String if that one key is
     * $symbol, so no containsField check is needed.
     */
    private static Symbol parseSymbol(BSONObject object) {
        if (object.keySet().size() != 1) return null;
        if (!(object.get("$symbol") instanceof String)) return null;
        String symbol = (String) object.get("$symbol");
        return new Symbol(symbol);
    }

    /**
     * This is the last matcher in toField, so a null from here means the container was not any
     * known wrapper.
     */
    private static DocumentField toSymbolField(ArrayField2 objectField) {
        if (objectField.getFields().size() == 1 && objectField.getField("$symbol") != null) {
            if (!(objectField.getField("$symbol").getValue() instanceof String)) {
                return null;
            }
            String symbol = (String) objectField.getField("$symbol").getValue();
            return new DocumentField(objectField.getName(), FieldType.SYMBOL, new Symbol(symbol));
        }
        return null;
    }
}
