/*
 * Turns loosely formatted, extended JSON text into a Document2 tree, one top-level object per
 * parse call. parseObject runs a loop driven by a stack of ConversionState entries: parseField
 * pushes an entry when it meets '{' or '[', and the loop pops it at the matching '}' or ']', so
 * nesting lives on contextStack rather than in recursion. Scalars and constructor forms such as
 * ObjectId(...), BinData(...), DBRef(...) or /regex/ are dispatched by parseValue to readers that
 * advance the shared offset, lineNumber and lineOffset cursor. DBRef ids and CodeWScope scopes
 * re-enter parseObject on the same stack. Since all cursor state lives in fields, one instance
 * serves one parse at a time, and reset clears it before and after each parse.
 */
package t3.utils.bson2;

import com.google.common.io.BaseEncoding;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.BitFlags;
import app.utils.StringUtils3;
import t3.utils.document.ArrayField;
import t3.utils.document.ArrayField2;
import t3.utils.document.ContainerField;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.json.JsonParseException;
import t3.utils.json.JsonReaderBase;
import t3.utils.json.ParsedToken;
import t3.utils.bson.DocumentConverter;
import t3.utils.bson.HexCodec;
import t3.utils.bson.UuidByteOrder;

public class ExtendedJsonParser extends JsonReaderBase {
	/**
	 * Whole-string match of exactly 24 hex digits in either case, used to validate the quoted
	 * argument of ObjectId(...).
	 */
	private static final Pattern OBJECT_ID_PATTERN = Pattern.compile("^[0-9a-fA-F]{24}$");
	
	/**
	 * Shared by every instance; used to turn the string argument of the UUID constructor forms
	 * into bytes.
	 */
	private static HexCodec hexDecoder = new HexCodec();
	
	/**
	 * Raw deque of ConversionState entries; the top is the innermost object or array still open,
	 * and the bottom is the top-level document of the current parse.
	 */
	private Deque contextStack = new ArrayDeque<>();
	
	/**
	 * Set only after a successful parse; survives the trailing reset so callers can read it
	 * afterwards.
	 */
	private int endOffset;
	
	
	
	/**
	 * Creates a loose json converter.
	 */
	public ExtendedJsonParser() {
		// Puts the cursor fields into their idle state (offset -1, no input) so a fresh instance
		// matches one that has finished a parse.
		reset();
	}
	
	/**
	 * Parses one document object from the given loosely formatted json.
	 * Supports extended json, which means it supports ObjectID, UUID, MinKey, MaxKey, NumberLong and NumberInt
	 * @param json the json to convert
	 * @param relaxed  if extra stuff should work
	 * @return the parsed document object, or null if there is nothing to parse
	 * @throws JsonParseException if it could not parse the given json string
	 */
	public Document2 parse(String json, boolean relaxed) throws JsonParseException {
		// Starts at offset 0; see the three-argument overload for the empty-input and end-offset
		// rules.
		return parse(json, 0, relaxed);
	}
	
	/**
	 * Parses the first document at or after start; getEndOffset then gives the offset just after
	 * it, where the next document may begin.
	 */
	public Document2 parse(String json, int start, boolean relaxed) throws JsonParseException {
		// Clears any context left by an earlier parse that threw, so a failed parse does not
		// poison the next one.
		reset();
		this.relaxed = relaxed;
		
		// Empty input, or nothing after start, yields null, not an empty document.
		if (StringUtils3.isEmpty(json) || start >= json.length()) {
			return null;
		}
		
		this.json = json;
		this.offset = start;
		Document2 doc = parseObject();
		// parseObject can return at end of input with contexts still open; this turns that case
		// into a "closing '}'" or "closing ']'" error instead of a partial document.
		verifyNotUnclosed();
		// Example: for "{a:1}  {b:2}" the loop steps past '}', skips the following whitespace and
		// returns there, so endOffset is 7, the index of the second '{'.
		endOffset = offset;
		
		// Drops the input string and context stack so the instance holds no reference to the
		// parsed text.
		reset();
		
		return doc;
	}
	
	public int getEndOffset() {
		return endOffset;
	}
	
	private Document2 parseObject() throws JsonParseException {
		// reset leaves offset at -1; a direct call with that idle value starts at the beginning of
		// the text.
		if (offset < 0) {
			offset = 0;
		}
		// Whitespace is skipped only when the cursor is not already on '{', so a document starting
		// exactly at start is taken as is.
		if (!isEOF() && json.charAt(offset) != '{') {
			skipWhitespace(); //skip possible EOL's and other whitespace
		}
		// Only whitespace remained: callers see null, the same as for empty input.
		if (isEOF()) {
			return null;
		}
		
		//expect an opening '{'
		if (json.charAt(offset) != '{') {
			throw new JsonParseException("Expecting an opening '{'", offset, lineNumber + 1, offset- lineOffset + 1);
		}
		//push our initial/current parser state on the stack
		int initialStackSize = contextStack.size();
		Document2 rs = new Document2();
		// The top-level document has no parent container, so the replacement step at its closing
		// '}' never applies to it.
		contextStack.push(new ConversionState(rs, null));
		next(); //skip opening '{'
		// A lone "{" at the end of the text is rejected here rather than falling out of the loop
		// as an empty document.
		if (isEOF()) {
			throw new JsonParseException("Expecting a closing '}'", offset, lineNumber + 1, offset- lineOffset + 1);
		}
		
		//keep parsing until EOF is reached or until we have finished our top level object
		while (!isEOF()) {
			skipWhitespace();
			// Returns once the context pushed by this call has been popped, i.e. right after its
			// matching '}' and any whitespace that follows it; text beyond that is left for the
			// caller.
			if (isEOF() || contextStack.size() <= initialStackSize) {
				return rs;
			}
			char c = json.charAt(offset);
			if (c == '}') {
				//this is only allowed if we previously encountered a '{'
				if (!(currentContext().field instanceof ArrayField2)) {
					throw new JsonParseException("Unexpected '}'", offset, lineNumber + 1, offset- lineOffset + 1);
				}
				//finished this object
				ConversionState oldContext = (ConversionState) contextStack.pop();
				oldContext.markDone();
				//Convert the old document to BSON type. Check if type matches
				DocumentField f = BsonFieldConverter.toField((ArrayField2) oldContext.field);
				if (f != null && oldContext.parent != null) {
					if (oldContext.parent instanceof ArrayField2) {
						((ArrayField2) oldContext.parent).replaceField(oldContext.field, f);
					} else if (oldContext.parent instanceof ArrayField) {
						((ArrayField) oldContext.parent).replaceElement(oldContext.field, f);
					}
				}
				next(); //skip closing '}'
			} else if (c == ']') {
				//this is only allowed if we previously encountered a '['
				if (!FieldType.ARRAY.equals(currentContext().field.getType())) {
					throw new JsonParseException("Unexpected ']'", offset, lineNumber + 1, offset- lineOffset + 1);
				}
				//finished this array
				((ConversionState) contextStack.pop()).markDone();
				next(); //skip closing ']'
			} else if (c == ',') {
				//verify there was actually something before this comma
				ConversionState context = currentContext();
				context.length++;
				if (context.length > context.position) {
					throw new JsonParseException("Extra comma", offset, lineNumber + 1, offset- lineOffset + 1);
				}
				next(); //skip comma
			} else {
				ConversionState context = currentContext();
				FieldType fieldType = context.field.getType();
				// Object contexts may report either of these two types; both take key/value
				// entries.
				if (FieldType.OBJECT.equals(fieldType) || FieldType.DOCUMENT.equals(fieldType)) {
					context.position++;
					// An entry may start only one ahead of the comma count. Example: "{a:1 b:2}"
					// reaches b with position 2 and length 0, and 2 > 1 throws.
					if (context.position > context.length + 1) {
						throw new JsonParseException("Unexpected character (missing a comma?)", offset, lineNumber + 1, offset- lineOffset + 1);
					}
					//try to parse the key; first skip the opening '"' of the key
					String currentKey = parseKey();
					//the parse object's key/value of our context with the value of this field
					((ArrayField2) context.field).addField(parseField(context, currentKey));
				} else if (FieldType.ARRAY.equals(fieldType)) {
					//we are parsing an array: don't require a key; just add the element
					context.position++;
					if (context.position > context.length + 1) {
						throw new JsonParseException("Unexpected character (missing a comma?)", offset, lineNumber + 1, offset- lineOffset + 1);
					}
					ArrayField arrayField = (ArrayField) context.field;
					// Array elements are named by their index: the first gets "0", the next "1",
					// and so on, taken from the element count before adding.
					arrayField.addElement(parseField(context, String.valueOf(arrayField.getElements().size())));
				} else {
					throw new JsonParseException("Illegal state", offset, lineNumber + 1, offset- lineOffset + 1);
				}
			}
		}
		
		return rs;
	}
	
	/**
	 * Reads the value that follows a key or starts an array element. Containers are only opened
	 * here and filled by parseObject; any other value is read completely by parseValue before
	 * returning.
	 */
	private DocumentField parseField(ConversionState context, String key) throws JsonParseException {
		//parse optional value: skip white space
		skipWhitespace();
		if (isEOF()) {
			throw new JsonParseException("Failed to parse field with key '" + key + "'", offset, lineNumber + 1, offset- lineOffset + 1);
		}
		//keep track of current position to throw exception when value is absent (thus when entry is a key only and no value)
		int valuePosition = offset;
		int row = lineNumber;
		int lineStart = lineOffset;
		
		DocumentField field = null;
		char c = json.charAt(offset);
		if (c == '{') {
			//a subobject for the key was given: skip the '{' and store state of our parent for later use
			next();
			// Unlike ArrayField, the object field is given its parent container as well as its
			// key.
			ArrayField2 objectField = new ArrayField2(context.field, key);
			contextStack.push(new ConversionState(objectField, (ContainerField) context.field));
			field = objectField;
		} else if (c == '[') {
			//an array was given: skip the '[' and store state of our parent for later use
			next();
			ArrayField arrayField = new ArrayField(key);
			// The cast assumes the enclosing context is a container; both ArrayField2 and
			// ArrayField contexts reach here from parseObject.
			contextStack.push(new ConversionState(arrayField, (ContainerField) context.field));
			field = arrayField;
		} else {
			//an optional 'new' keyword before the value is skipped
			if (json.startsWith("new", offset)) {
				offset += "new".length();
				skipWhitespace();
				if (isEOF())
					throw new JsonParseException("Unexpected end of JSON text", json.length(), lineNumber + 1, offset - lineOffset + 1);
			}
			field = parseValue(context, key);
		}
		// parseValue returns null when no form matched, for example "{a: }" or "{a: xyz}", which
		// becomes this error at the saved value position.
		if (field == null) {
			throw new JsonParseException("Key without a value detected", valuePosition, row + 1, valuePosition - lineStart + 1);
		}
		//skip spaces after value
		skipWhitespace();
		
		return field;
	}
	
	/**
	 * Parse a string or a number
	 * @param context the current context
	 * @param key the key
	 * @return The field
	 */
	private DocumentField parseValue(ConversionState context, String key) throws JsonParseException {
		DocumentField field = null;
		char c = json.charAt(offset);
		// Lower-cased window of up to 20 characters, so true, false, null, nan and the infinity
		// forms match in any letter case (e.g. "NaN", "TRUE"); Math.min keeps the substring inside
		// the text near its end.
		String trnsp1 = json.substring(offset, Math.min(json.length(), offset + 20)).toLowerCase();
		//first try a string value
		if (c == '"' || c == '\'') {
			//add string
			String str = parseString();
			field = new DocumentField(context.field, key, FieldType.STRING, str);
		} else if (json.startsWith("NumberInt", offset)) {
			field = new DocumentField(context.field, key, FieldType.NUMBER_INT, parseNumberInt());
		} else if (json.startsWith("NumberLong", offset)) {
			field = new DocumentField(context.field, key, FieldType.NUMBER_LONG, parseNumberLong());
		} else if (json.startsWith("NumberDecimal", offset)) {
			field = new DocumentField(context.field, key, FieldType.NUMBER_DECIMAL, parseNumberDecimal());
		} else if (json.startsWith("ObjectId", offset)) {
			field = new DocumentField(context.field, key, FieldType.OBJECT_ID, parseObjectId());
		} else if (json.startsWith("ISODate", offset)) {
			field = new DocumentField(context.field, key, FieldType.DATE, parseIsoDate());
		} else if (json.startsWith("Date", offset)) {
			field = new DocumentField(context.field, key, FieldType.DATE, parseDate());
		} else if (json.startsWith("LUUID", offset)) {
			field = new DocumentField(context.field, key, FieldType.BINARY, parseLUuid());
		} else if (json.startsWith("CSUUID", offset)) {
			field = new DocumentField(context.field, key, FieldType.BINARY, parseCsUuid());
		} else if (json.startsWith("JUUID", offset)) {
			field = new DocumentField(context.field, key, FieldType.BINARY, parseJUuid());
		} else if (json.startsWith("PYUUID", offset)) {
			field = new DocumentField(context.field, key, FieldType.BINARY, parsePyUuid());
		} else if (json.startsWith("UUID", offset)) {
			field = new DocumentField(context.field, key, FieldType.BINARY, parseUuid());
		} else if (trnsp1.startsWith("true")) {
			offset += "true".length();
			field = new DocumentField(context.field, key, FieldType.BOOLEAN, true);
		} else if (trnsp1.startsWith("false")) {
			offset += "false".length();
			field = new DocumentField(context.field, key, FieldType.BOOLEAN, false);
		} else if (trnsp1.startsWith("null")) {
			offset += "null".length();
			field = new DocumentField(context.field, key, FieldType.NULL, null);
		} else if (trnsp1.startsWith("nan")) {
			offset += "nan".length();
			field = new DocumentField(context.field, key, FieldType.NUMBER, Double.NaN);
		} else if (trnsp1.startsWith("infinity")) {
			offset += "infinity".length();
			field = new DocumentField(context.field, key, FieldType.NUMBER, Double.POSITIVE_INFINITY);
		} else if (trnsp1.startsWith("+infinity")) {
			offset += "+infinity".length();
			field = new DocumentField(context.field, key, FieldType.NUMBER, Double.POSITIVE_INFINITY);
		} else if (trnsp1.startsWith("-infinity")) {
			offset += "-infinity".length();
			field = new DocumentField(context.field, key, FieldType.NUMBER, Double.NEGATIVE_INFINITY);
		} else if (json.startsWith("MinKey()", offset)) {
			offset += "MinKey()".length();
			field = new DocumentField(context.field, key, FieldType.MIN_KEY, new MinKey());
		} else if (json.startsWith("MinKey", offset)) {
			offset += "MinKey".length();
			field = new DocumentField(context.field, key, FieldType.MIN_KEY, new MinKey());
		} else if (json.startsWith("MaxKey()", offset)) {
			offset += "MaxKey()".length();
			field = new DocumentField(context.field, key, FieldType.MAX_KEY, new MaxKey());
		} else if (json.startsWith("MaxKey", offset)) {
			offset += "MaxKey".length();
			field = new DocumentField(context.field, key, FieldType.MAX_KEY, new MaxKey());
		} else if (json.startsWith("function", offset)) {
			field = new DocumentField(context.field, key, FieldType.CODE, new Code(parseFunction()));
		} else if (json.startsWith("Timestamp", offset)) {
			field = new DocumentField(context.field, key, FieldType.TIMESTAMP, parseTimestamp());
		} else if (json.startsWith("Symbol", offset)) {
			field = new DocumentField(context.field, key, FieldType.SYMBOL, parseSymbol());
		} else if (json.startsWith("DBRef", offset)) {
			field = new DocumentField(context.field, key, FieldType.DBREF, parseDbRef());
		} else if (json.startsWith("BinData", offset)) {
			field = new DocumentField(context.field, key, FieldType.BINARY, parseBinData());
		} else if (json.startsWith("HexData", offset)) {
			field = new DocumentField(context.field, key, FieldType.BINARY, parseHexData());
		} else if (json.startsWith("undefined", offset)) {
			offset += "undefined".length();
			field = new DocumentField(context.field, key, FieldType.UNDEFINED, new BsonUndefined());
		} else if (json.startsWith("CodeWScope", offset)) {
			// Scopes are parsed through parseObject, and scopes can themselves contain CodeWScope
			// values; very deep nesting that exhausts the call stack is reported as a parse error
			// at the current position.
			try {
				field = new DocumentField(context.field, key, FieldType.CODE_WITH_SCOPE, parseCodeWithScope());
			} catch (StackOverflowError e) {
				throw new JsonParseException("Scope too complex", offset, lineNumber + 1, offset- lineOffset + 1);
			}
		} else if (c == '/') {
			field = new DocumentField(context.field, key, FieldType.REGEX, parseRegex());
		} else if (isNumeric(c)) {
			field = new DocumentField(context.field, key, FieldType.NUMBER, parseNumber());
		}
		return field;
	}
	
	/**
	 * Verifies that the parsed object is not unclosed. (If it was unclosed, this method will throw an exception)
	 * @throws JsonParseException if the object was not complete/closed
	 */
	private void verifyNotUnclosed() throws JsonParseException {
		// Any context still on the stack after the top-level parse means the text ended inside a
		// container; the innermost one decides the message.
		if (!contextStack.isEmpty()) {
			FieldType fieldType = currentContext().field.getType();
			if (FieldType.OBJECT.equals(fieldType) || FieldType.DOCUMENT.equals(fieldType)) {
				throw new JsonParseException("Expecting a closing '}'", offset, lineNumber + 1, offset- lineOffset + 1);
			} else if (FieldType.ARRAY.equals(fieldType)) {
				throw new JsonParseException("Expecting a closing ']'", offset, lineNumber + 1, offset- lineOffset + 1);
			} else { //we should not get here but just in case: avoid providing bad result
				throw new JsonParseException("Could not extract values", offset, lineNumber + 1, offset- lineOffset + 1);
			}
		}
	}
	
	/**
	 * Every access to the current context goes through here, so a closing character or entry
	 * arriving after the top-level object was popped yields "Orphan character".
	 */
	private ConversionState currentContext() throws JsonParseException {
		if (contextStack.isEmpty()) {
			throw new JsonParseException("Orphan character", offset, lineNumber + 1, offset- lineOffset + 1);
		}
		return (ConversionState) contextStack.peek();
	}
	
	/**
	 * Also clears the string-scanning flags inherited from JsonReaderBase, so state from a parse
	 * that threw midway does not carry over.
	 */
	private void reset() {
		contextStack.clear();
		quoteChar = 0;
		inString = false;
		escaped = false;
		atStart = true;
		
		json = null;
		offset = -1;
		lineNumber = 0;
		lineOffset = 0;
	}
	
	private ObjectId parseObjectId() throws JsonParseException {
		offset += "ObjectId".length();
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != '(') {
			throw new JsonParseException("Expecting a '(' for ObjectId", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next();
		// Start of the arguments, kept so that a bad argument is reported at its own position.
		int opPosition = offset;
		int row = lineNumber;
		int lineStart = lineOffset;
		List params = parseArguments();
		// "ObjectId()" with no argument generates a new id, so the same text yields a different
		// value on each parse.
		if (params.size() == 0) {
			return new ObjectId();
		}
		if (params.size() > 1) {
			throw new JsonParseException("Too many parameters", offset - 1, lineNumber + 1, offset - lineOffset + 1);
		}
		// An unquoted argument is rejected even if it is 24 hex digits; only a quoted string is
		// accepted.
		if (!((ParsedToken) params.get(0)).quoted) { //must be a String
			throw new JsonParseException("Illegal ObjectId: argument should be a String", opPosition, row + 1, opPosition - lineStart + 1);
		}
		String str = ((ParsedToken) params.get(0)).value;
		if (!OBJECT_ID_PATTERN.matcher(str).matches()) {
			throw new JsonParseException("Illegal ObjectId: argument must be a 24 character hexadecimal string", opPosition, row + 1, opPosition - lineStart + 1);
		}
		return new ObjectId(str);
	}
	
	/**
	 * Reads LUUID("...") into BSON binary subtype 3, the legacy UUID subtype, keeping the bytes in
	 * the order decoded from the hex.
	 */
	private Binary parseLUuid() throws JsonParseException {
		this.offset += "LUUID".length();
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != '(') {
			throw new JsonParseException("Missing opening '(')", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next();
		skipWhitespace();
		int opPosition = offset;
		int row = lineNumber;
		int lineStart = lineOffset;
		List params = parseArguments();
		if (params.size() != 1) {
			throw new JsonParseException("Illegal number of arguments for LUUID", offset - 1, lineNumber + 1, offset - lineOffset + 1);
		}
		String hex = ((ParsedToken) params.get(0)).value;
		// 32 is the hex form without dashes and 36 the 8-4-4-4-12 form with four dashes; other
		// lengths fail before any decoding.
		if (hex.length() != 32 && hex.length() != 36) {
			throw new JsonParseException("LUUID must be 32-digit hex", opPosition, row + 1, opPosition - lineStart + 1);
		}
		
		Binary uuid;
		try {
			byte[] bytes = hexDecoder.parse(hex);
			uuid = new Binary((byte) 3, bytes);
		} catch (IllegalArgumentException e) {
			throw new JsonParseException("LUUID must be 32-digit hex", opPosition, row + 1, opPosition - lineStart + 1);
		}
		
		return uuid;
	}
	
	/**
	 * Like parseLUuid, also subtype 3, but the decoded bytes are passed through
	 * UuidByteOrder.fromCSharpLegacy before being stored.
	 */
	private Binary parseCsUuid() throws JsonParseException {
		this.offset += "CSUUID".length();
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != '(') {
			throw new JsonParseException("Missing opening '(')", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next();
		skipWhitespace();
		int opPosition = offset;
		int row = lineNumber;
		int lineStart = lineOffset;
		List params = parseArguments();
		if (params.size() != 1) {
			throw new JsonParseException("Illegal number of arguments for CSUUID", offset - 1, lineNumber + 1, offset - lineOffset + 1);
		}
		String hex = ((ParsedToken) params.get(0)).value;
		if (hex.length() != 32 && hex.length() != 36) {
			throw new JsonParseException("CSUUID must be 32-digit hex", opPosition, row + 1, opPosition - lineStart + 1);
		}
		
		Binary uuid;
		try {
			byte[] bytes = hexDecoder.parse(hex);
			// Called for its effect on bytes; the return value is not kept, and the same array is
			// then wrapped in the Binary.
			UuidByteOrder.fromCSharpLegacy(bytes);
			uuid = new Binary((byte) 3, bytes);
		} catch (IllegalArgumentException e) {
			throw new JsonParseException("CSUUID must be 32-digit hex", opPosition, row + 1, opPosition - lineStart + 1);
		}
		
		return uuid;
	}
	
	/**
	 * Like parseLUuid, also subtype 3, but the decoded bytes go through
	 * UuidByteOrder.fromJavaLegacy before being stored.
	 */
	private Binary parseJUuid() throws JsonParseException {
		this.offset += "JUUID".length();
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != '(') {
			throw new JsonParseException("Missing opening '(')", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next();
		skipWhitespace();
		int opPosition = offset;
		int row = lineNumber;
		int lineStart = lineOffset;
		List params = parseArguments();
		if (params.size() != 1) {
			throw new JsonParseException("Illegal number of arguments for JUUID", offset - 1, lineNumber + 1, offset - lineOffset + 1);
		}
		String hex = ((ParsedToken) params.get(0)).value;
		if (hex.length() != 32 && hex.length() != 36) {
			throw new JsonParseException("JUUID must be 32-digit hex", opPosition, row + 1, opPosition - lineStart + 1);
		}
		
		Binary uuid;
		try {
			byte[] bytes = hexDecoder.parse(hex);
			UuidByteOrder.fromJavaLegacy(bytes);
			uuid = new Binary((byte) 3, bytes);
		} catch (IllegalArgumentException e) {
			throw new JsonParseException("JUUID must be 32-digit hex", opPosition, row + 1, opPosition - lineStart + 1);
		}
		
		return uuid;
	}
	
	/**
	 * Like parseLUuid, also subtype 3, but the decoded bytes go through
	 * UuidByteOrder.fromPythonLegacy before being stored.
	 */
	private Binary parsePyUuid() throws JsonParseException {
		this.offset += "PYUUID".length();
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != '(') {
			throw new JsonParseException("Missing opening '(')", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next();
		skipWhitespace();
		int opPosition = offset;
		int row = lineNumber;
		int lineStart = lineOffset;
		List params = parseArguments();
		if (params.size() != 1) {
			throw new JsonParseException("Illegal number of arguments for PYUUID", offset - 1, lineNumber + 1, offset - lineOffset + 1);
		}
		String hex = ((ParsedToken) params.get(0)).value;
		if (hex.length() != 32 && hex.length() != 36) {
			throw new JsonParseException("PYUUID must be 32-digit hex", opPosition, row + 1, opPosition - lineStart + 1);
		}
		
		Binary uuid;
		try {
			byte[] bytes = hexDecoder.parse(hex);
			UuidByteOrder.fromPythonLegacy(bytes);
			uuid = new Binary((byte) 3, bytes);
		} catch (IllegalArgumentException e) {
			throw new JsonParseException("PYUUID must be 32-digit hex", opPosition, row + 1, opPosition - lineStart + 1);
		}
		
		return uuid;
	}
	
	/**
	 * Reads UUID("...") into binary subtype 4, the standard UUID subtype, with no byte reordering.
	 */
	private Binary parseUuid() throws JsonParseException {
		this.offset += "UUID".length();
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != '(') {
			throw new JsonParseException("Missing opening '(')", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next();
		skipWhitespace();
		int opPosition = offset;
		int row = lineNumber;
		int lineStart = lineOffset;
		List params = parseArguments();
		if (params.size() != 1) {
			throw new JsonParseException("Illegal number of arguments for UUID", offset - 1, lineNumber + 1, offset - lineOffset + 1);
		}
		String hex = ((ParsedToken) params.get(0)).value;
		
		Binary uuid;
		final byte BINARY_TYPE_STANDARD = 0x4;
		//Check the format of the strings
		if (hex.length() == 32) {
			try {
				uuid = new Binary(BINARY_TYPE_STANDARD, hexDecoder.parse(hex));
			} catch (IllegalArgumentException e) {
				throw new JsonParseException("UUID must be 32-digit hex", opPosition, row + 1, opPosition - lineStart + 1);
			}
		//36 characters: the form with dashes
		} else if (hex.length() == 36) {
			try {
				uuid = new Binary(BINARY_TYPE_STANDARD, hexDecoder.parse(hex));
			} catch (IllegalArgumentException e) {
				throw new JsonParseException("UUID must be 32-digit hex", opPosition, row + 1, opPosition - lineStart + 1);
			}
		} else {
			throw new JsonParseException("UUID must be 32-digit hex", opPosition, row + 1, opPosition - lineStart + 1);
		}
		
		return uuid;
	}
	
	/**
	 * Returns a BsonTimestamp value from the parsed representation.
	 */
	private BsonTimestamp parseTimestamp() throws JsonParseException {
		offset += "Timestamp".length();
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != '(') {
			throw new JsonParseException("Expecting a '(' for Timestamp", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next();
		final List args = parseArguments();
		// "Timestamp()" yields a default BsonTimestamp; one argument sets the seconds with
		// increment 0; two set both.
		if (args.size() == 0) {
			return new BsonTimestamp();
		}
		if (args.size() > 2) {
			throw new JsonParseException("Too many parameters", offset - 1, lineNumber + 1, offset - lineOffset + 1);
		}
		int time;
		try {
			// Integer.parseInt means a time above Integer.MAX_VALUE (e.g. 4294967295) is rejected
			// as a bad number rather than wrapped.
			time = Integer.parseInt(((ParsedToken) args.get(0)).value);
		} catch (NumberFormatException e) {
			throw new JsonParseException("Bad number for Timestamp", offset - 1, lineNumber + 1, offset - lineOffset + 1);
		}
		if (args.size() == 1) {
			return new BsonTimestamp(time, 0);
		} else {
			int inc;
			try {
				inc = Integer.parseInt(((ParsedToken) args.get(1)).value);
			} catch (NumberFormatException e) {
				throw new JsonParseException("Bad number for the inc component of the Timestamp", offset - 1, lineNumber + 1, offset - lineOffset + 1);
			}
			return new BsonTimestamp(time, inc);
		}
	}
	
	/**
	 * @return A BSON symbol
	 * @throws JsonParseException If something is wrong
	 */
	private Symbol parseSymbol() throws JsonParseException {
		this.offset += "Symbol".length();
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != '(') {
			throw new JsonParseException("Expecting a '(' for Symbol", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next(); //skip parentheses
		
		int initialPosition = offset;
		int row = lineNumber;
		int lineStart = lineOffset;
		
		skipWhitespace();
		if (isEOF()) {
			throw new JsonParseException("Unterminated Symbol", initialPosition, row + 1, initialPosition - lineStart + 1);
		}
		// Only a double-quoted string is accepted here, although parseValue also accepts single
		// quotes for plain string values.
		if (json.charAt(offset) != '"') {
			throw new JsonParseException("Missing opening \" for Symbol", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		String str = parseString();
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != ')') {
			throw new JsonParseException("Missing closing ')' for Symbol", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next(); //skip ')'
		
		return new Symbol(str);
	}
	
	/**
	 * @return A DBPointer
	 * @throws JsonParseException If something is wrong
	 */
	private BsonDbPointer parseDbRef() throws JsonParseException {
		// Reads DBRef(collection, id[, database]) into a BsonDbPointer whose namespace is
		// "database.collection" or just "collection".
		offset += "DBRef".length();
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != '(') {
			throw new JsonParseException("Missing opening '(' of DBRef", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next(); //skip '('
		
		//1st arg: collection name
		ParsedToken collectionToken = parseToken();
		// The collection name must be a quoted string; an unquoted token fails here even if it
		// reads like a name.
		if (!collectionToken.quoted) { //must be a String
			throw new JsonParseException("DBRef 1st parameter must be a string", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		final String collection = collectionToken.value;
		skipWhitespace();
		if (isEOF()) {
			throw new JsonParseException("Unexpected end of JSON text", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		if (json.charAt(offset) != ',') {
			throw new JsonParseException("Missing id field in DBRef", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next();
		
		//Skip space between ',' and the ObjectId
		skipWhitespace();
		if (isEOF()) {
			throw new JsonParseException("Expecting id value for DBRef", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		char c = json.charAt(offset);
		Object id = null;
		// An array id is refused here, before any container is opened on the context stack.
		if (c == '[' || c == ']') {
			throw new JsonParseException("The id value cannot be an array", offset, lineNumber + 1, offset - lineOffset + 1);
		} else if (c == '{') {
			// Position kept so that a stack overflow from a deeply nested id object is reported at
			// the object's start.
			int startPosition = offset;
			int row2 = lineNumber;
			int lineStart2 = lineOffset;
			try {
				Document2 subdoc = parseObject();
				if (subdoc == null) {
					//we have an empty id field
					id = new ArrayField2("");
				} else {
					//we need to convert all Document2 fields to DocumentFields
					ArrayField2 rs = new ArrayField2("");
					for (DocumentField f : (List<DocumentField>) subdoc.getFields()) {
						rs.addField(new DocumentField(f.getName(), f.getType(), f.getValue()));
					}
					id = rs;
				}
			} catch (StackOverflowError e) {
				throw new JsonParseException("id object is too complex", startPosition, row2 + 1, startPosition - lineStart2 + 1);
			}
		} else {
			// A throwaway context with no field is enough because only the value is needed, not a
			// field attached to a parent.
			DocumentField idField = parseValue(new ConversionState(null, null), "");
			id = idField == null ? null : idField.getValue();
		}
		if (collection == null || id == null) {
			throw new JsonParseException("DBRef needs 2 or 3 arguments", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		// Whatever form was read, only an ObjectId value passes this check, so the id must be
		// written as ObjectId(...).
		if (!(id instanceof ObjectId)) {
			throw new JsonParseException("DBRef $id field is not ObjectId", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		
		final String dbName;
		skipWhitespace();
		if (isEOF()) {
			throw new JsonParseException("Unterminated DBRef", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		c = json.charAt(offset);
		if (c == ',') {
			next();
			skipWhitespace();
			if (isEOF()) {
				throw new JsonParseException("Expecting database name for DBRef", offset, lineNumber + 1, offset - lineOffset + 1);
			}
			ParsedToken dbNameToken = parseToken();
			// An unquoted null as third argument means no database, which gives the same namespace
			// as omitting it.
			if (!dbNameToken.quoted && "null".equals(dbNameToken.value)) {
				dbName = null;
			} else {
				if (!dbNameToken.quoted) {
					throw new JsonParseException("DBRef 3rd parameter must be a string", offset, lineNumber + 1, offset - lineOffset + 1);
				}
				dbName = dbNameToken.value;
			}
			skipWhitespace();
			if (isEOF()) {
				throw new JsonParseException("Unterminated DBRef", offset, lineNumber + 1, offset - lineOffset + 1);
			}
			c = json.charAt(offset);
		} else {
			dbName = null;
		}
		if (c != ')') {
			throw new JsonParseException("Unexpected character (expecting closing ')' of DBRef. DBRef needs 2 or 3 arguments", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		// Example: DBRef("users", ObjectId("..."), "shop") gives the namespace "shop.users";
		// without a database it is "users".
		StringBuilder nsBuffer = new StringBuilder();
		if (dbName == null) {
			nsBuffer.append(collection);
		} else {
			nsBuffer.append(dbName).append('.').append(collection);
		}
		next();
		return new BsonDbPointer(nsBuffer.toString(), (ObjectId) id);
	}
	
	/**
	 * @return A binary object
	 * @throws JsonParseException If something is wrong
	 */
	private Binary parseBinData() throws JsonParseException {
		this.offset += "BinData".length();
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != '(') {
			throw new JsonParseException("Missing opening '(' of BinData", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next(); //skip '('
		
		final byte subType;
		final byte[] bytes;
		
		//1st argument: subtype number
		int opPosition = offset;
		int row = lineNumber;
		int lineStart = lineOffset;
		ParsedToken subTypeParam = parseToken();
		String subTypeStr = subTypeParam.value;
		int subTypeNr;
		skipWhitespace();
		// The comma is checked before the subtype is validated, so "BinData(0)" reports a missing
		// second argument rather than anything about the subtype.
		if (isEOF() || json.charAt(offset) != ',') {
			throw new JsonParseException("BinData: expecting second argument", offset, lineNumber + 1, offset- lineOffset + 1);
		}
		try {
			subTypeNr = Integer.parseInt(subTypeStr);
			// This exception is thrown inside the try but is not a NumberFormatException, so it
			// passes through the catch unchanged.
			if (subTypeNr < 0 || subTypeNr > 255) {
				throw new JsonParseException("BinData: first argument (subtype) must be a Number between 0 and 255 inclusive", opPosition, row + 1, opPosition - lineStart + 1);
			}
		} catch (NumberFormatException e) {
			throw new JsonParseException("BinData: first argument must be numeric and signals the binary type", opPosition, row + 1, opPosition - lineStart + 1);
		}
		// Values above 127 wrap in the cast, e.g. 128 is stored as -128 and 255 as -1, which is
		// the same bit pattern for the unsigned BSON subtype.
		subType = (byte) subTypeNr;
		next(); //skip ','
		
		//2nd argument: base 64 data
		skipWhitespace();
		if (isEOF()) {
			throw new JsonParseException("BinData: expecting second argument", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		
		opPosition = offset;
		int row2 = lineNumber;
		int lineStart2 = lineOffset;
		ParsedToken argToken = parseToken();
		String arg = argToken.value;
		skipWhitespace();
		if (isEOF()) {
			throw new JsonParseException("BinData: unexpected end of JSON text", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		if (json.charAt(offset) != ')') {
			throw new JsonParseException("BinData: expecting closing ')'", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next(); //skip ')'
		
		// The quoting of the data argument picks the decoding: unquoted text is decoded as base16
		// as given, quoted text as base64.
		if (!argToken.quoted) {
			//we have something else than a string
			try {
				bytes = BaseEncoding.base16().decode(arg);
			} catch (Exception e) {
				throw new JsonParseException("BinData: invalid hexadecimal binary data", opPosition, row2 + 1, opPosition - lineStart2 + 1);
			}
		} else {
			//the argument is given as base 64 string: attempt to decode it as base 64
			try {
				// Guava base64 decoding; for example "AQI=" yields the two bytes 1 and 2.
				bytes = BaseEncoding.base64().decode(arg);
			} catch (Exception e) {
				throw new JsonParseException("BinData: invalid binary data. It must be a base64 String", opPosition, row2 + 1, opPosition - lineStart2 + 1);
			}
		}
		
		return new Binary(subType, bytes);
	}
	
	/**
	 * @return A binary object
	 * @throws JsonParseException If something is wrong
	 */
	private Binary parseHexData() throws JsonParseException {
		this.offset += "HexData".length();
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != '(') {
			throw new JsonParseException("Missing opening '(' of HexData", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next(); //skip '('
		
		int opPosition = offset;
		int row = lineNumber;
		int lineStart = lineOffset;
		// Despite the variable name, this first token is the numeric subtype; the hex data is the
		// second argument.
		ParsedToken subTypeToken = parseToken();
		String arg = subTypeToken.value;
		
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != ',') {
			throw new JsonParseException("HexData: expecting second argument", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		
		int subTypeNr;
		try {
			subTypeNr = Integer.parseInt(arg);
			if (subTypeNr < 0 || subTypeNr > 255) {
				throw new JsonParseException("HexData: first argument (subtype) must be a Number between 0 and 255 inclusive", opPosition, row + 1, opPosition - lineStart + 1);
			}
		} catch (NumberFormatException e) {
			throw new JsonParseException("HexData: first argument (subtype) must be a Number between 0 and 255 inclusive", opPosition, row + 1, opPosition - lineStart + 1);
		}
		byte subType = (byte) subTypeNr;
		
		next(); //skip ','
		skipWhitespace();
		if (isEOF()) {
			throw new JsonParseException("HexData: expecting second argument", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		
		int opPosition2 = offset;
		int row2 = lineNumber;
		int lineStart2 = lineOffset;
		ParsedToken argToken2 = parseToken();
		String arg2 = argToken2.value;
		skipWhitespace();
		if (isEOF()) {
			throw new JsonParseException("HexData: unexpected end of JSON text", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		if (json.charAt(offset) != ')') {
			throw new JsonParseException("HexData: expecting closing ')'", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next(); //skip ')'
		
		// The closing ')' has already been consumed when this check fails, but the error points
		// back at the data argument.
		if (!argToken2.quoted) {
			throw new JsonParseException("HexData: hex value must be given as string", opPosition2, row2 + 1, opPosition2 - lineStart2 + 1);
		}
		
		final byte[] bytes;
		
		//base16 decoding expects upper case hex
		try {
			// Example: "0a1b" becomes "0A1B" and decodes to the two bytes 0x0A and 0x1B; an odd
			// number of digits or a non-hex character fails.
			arg2 = arg2.toUpperCase();
			bytes = BaseEncoding.base16().decode(arg2);
		} catch (Exception e) {
			throw new JsonParseException("HexData: invalid hex data", opPosition2, row2 + 1, opPosition2 - lineStart2 + 1);
		}
		
		return new Binary(subType, bytes);
	}
	
	/**
	 * @return A CodeWithScope object
	 * @throws JsonParseException If something is wrong
	 */
	private CodeWithScope parseCodeWithScope() throws JsonParseException {
		// Reads CodeWScope(function ..., {scope}) into a CodeWithScope; the scope object is
		// optional.
		this.offset += "CodeWScope".length();
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != '(') {
			throw new JsonParseException("Missing opening '(' of CodeWScope", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next(); //skip '('
		skipWhitespace();
		//the code comes first
		if (isEOF() || !json.startsWith("function", offset)) {
			throw new JsonParseException("Missing function declaration of CodeWScope", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		String functionCode = parseFunction();
		skipWhitespace();
		if (isEOF()) {
			throw new JsonParseException("Missing scope for CodeWScope", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		char c = json.charAt(offset);
		// A comma means a scope object follows; a ')' right after the function ends the value with
		// an empty scope document.
		if (c == ',') {
			next();
		} else if (c != ')') {
			throw new JsonParseException("Missing scope for CodeWScope", offset, lineNumber + 1, offset - lineOffset + 1);
		} else {
			next(); //skip ')'
			return new CodeWithScope(functionCode, new Document());
		}
		
		//then the scope of the code
		int opPosition = offset;
		int row = lineNumber;
		int lineStart = lineOffset;
		Document2 scope;
		try {
			// Re-enters parseObject on the shared context stack; any parse error inside the scope
			// is replaced by one message pointing at the scope's start.
			scope = parseObject();
		} catch (JsonParseException e) {
			throw new JsonParseException("Scope must be a JSON object", opPosition, row + 1, opPosition - lineStart + 1);
		}
		Document scopeDocument;
		// parseObject returns null when only whitespace remains, which is taken as an empty scope;
		// the closing-parenthesis check below then fails at end of input.
		if (scope == null) {
			scopeDocument = new Document();
		} else {
			// The scope is converted from the Document2 tree into an org.bson Document, the type
			// CodeWithScope takes.
			scopeDocument = DocumentConverter.toDocument(scope);
		}
		
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != ')') {
			throw new JsonParseException("Missing closing ')' of CodeWScope", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		next(); //skip ')'
		
		return new CodeWithScope(functionCode, scopeDocument);
	}
	
	/**
	 * Parses a regular expression given as string between 2 / characters,<br>
	 * followed by optional option letters.<br>
	 * The 'g' option is kept in the options string but not applied to the compiled pattern.<br>
	 * @return A REGEX pattern
	 * @throws JsonParseException If something is wrong
	 */
	private BsonRegularExpression parseRegex() throws JsonParseException {
		int opPosition = offset;
		int row = lineNumber;
		int lineStart = lineOffset;
		
		if (json.charAt(offset) != '/') {
			throw new JsonParseException("Regex must start with a '/'", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		offset++; //skip '/'
		//scan until next unescaped '/' is found
		//the regex may contain \/ (escaped /) combinations so we need to check for that before detecting the closing '/'
		if (isEOF()) {
			throw new JsonParseException("Missing closing '/' for regex", offset, lineNumber + 1, offset - lineOffset + 1);
		}
		// Each '/' found is checked for escaping by counting the backslashes directly before it:
		// an odd count means escaped, so the search resumes after it. Example: in /a\/b/ the first
		// '/' has one backslash and is skipped, the next has none and closes the pattern; in /a\\/
		// two backslashes leave it unescaped.
		int finalPosition = offset;
		while (true) {
			finalPosition = json.indexOf('/', finalPosition);
			if (finalPosition == -1) {
				throw new JsonParseException("Missing closing '/' for regex", offset, lineNumber + 1, offset - lineOffset + 1);
			}
			//check whether the previous char was escaped
			int i = 0;
			// The count stops at the latest at the opening '/', since it lies before the search
			// start and is not a backslash.
			while (json.charAt(finalPosition - i - 1) == '\\') {
				i++;
			}
			if (i % 2 == 0) { //the closing '/' is not escaped: we are done
				break;
			}
			finalPosition++;
		}
		String pattern = json.substring(offset, finalPosition);
		moveTo(finalPosition + 1); //skip '/'
		
		// Option letters after the closing '/' are read until the first non-letter; letters for
		// which BitFlags.regexFlag returns nonzero add a Pattern flag, and every accepted letter,
		// 'g' included, is kept in the options string.
		int options = 0;
		StringBuilder rsStr = new StringBuilder();
		//try to parse the options
		while (true) {
			if (isEOF()) {
				break;
			}
			char c = json.charAt(offset);
			int regexConst = BitFlags.regexFlag(c);
			if (regexConst != 0) {
				options |= regexConst;
			} else {
				if (c == 'g') {
					//gobble
				} else if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(c) >= 0) {
					//other letters are accepted without a pattern flag
				} else {
					//stop parsing
					break;
				}
			}
			rsStr.append(c);
			next();
		}
		
		// The pattern is converted by StringUtils3.toJavaRegex and compiled only to validate it
		// and its flags; a failure becomes a parse error at the regex's start.
		Pattern compiledPattern;
		try {
			String rs = StringUtils3.toJavaRegex(pattern);
			compiledPattern = Pattern.compile(rs, options);
		} catch (PatternSyntaxException | StringIndexOutOfBoundsException e) {
			String msg;
			if (e instanceof PatternSyntaxException) {
				msg = ((PatternSyntaxException) e).getDescription();
			} else {
				// An index failure raised during conversion carries no description, so the message
				// ends right after the colon.
				msg = "";
			}
			throw new JsonParseException("The provided pattern is not valid: " + msg, opPosition, row + 1, opPosition - lineStart + 1);
		} catch (IllegalArgumentException e) {
			throw new JsonParseException("Could not compile regex", opPosition, row + 1, opPosition - lineStart + 1);
		}
		// The BSON value keeps the compiled pattern's source text and the option letters as
		// written, including any that added no flag.
		return new BsonRegularExpression(compiledPattern.pattern(), rsStr.toString());
	}
}
