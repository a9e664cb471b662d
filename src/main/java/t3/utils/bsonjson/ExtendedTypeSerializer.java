/*
 * An instanceof chain picks the branch, and each branch writes either shell syntax or a $-wrapper.
 * Strings, scopes and ids nested in a value go back through valueSerializer with mode NONE, so
 * each one gets the serializer of its own class. The two with-scope code checks come before plain
 * Code because both classes extend Code. A value that matches no earlier branch is cast to
 * BsonRegularExpression.
 */
package t3.utils.bsonjson;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;

import app.utils.SerializationMode;
import app.utils.StringUtils3;
import t3.utils.text.Escapers;

/**
 * The BSON types that have no serializer of their own: Decimal128, code (with or without scope),
 * DBRef and DBPointer, and the BsonTimestamp and BsonRegularExpression values the parser makes.
 * They are written in the forms the JSON parser reads back.
 */
class ExtendedTypeSerializer extends ContainerSerializer {
	private final boolean shell;

	ExtendedTypeSerializer(Serializer valueSerializer, boolean shell) {
		super(valueSerializer);
		this.shell = shell;
	}

	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		if (object instanceof Decimal128) {
			// The text comes from Decimal128's toString, so 1.5 is written as NumberDecimal("1.5")
			// or { "$numberDecimal" : "1.5" }.
			append(output, shell ? "NumberDecimal(\"" + object + "\")" : "{ \"$numberDecimal\" : \"" + object + "\" }");
		} else if (object instanceof CodeWScope) {
			writeCode(((Code) object).getCode(), ((CodeWScope) object).getScope(), output);
		} else if (object instanceof CodeWithScope) {
			writeCode(((Code) object).getCode(), ((CodeWithScope) object).getScope(), output);
		} else if (object instanceof Code) {
			String code = ((Code) object).getCode();
			// In the shell, code that starts with "function" is written bare, as a function
			// literal. Any other code is wrapped in $code so it stays a string.
			if (shell && code.trim().startsWith("function")) {
				append(output, code);
			} else {
				writeCode(code, null, output);
			}
		} else if (object instanceof DBRef) {
			DBRef ref = (DBRef) object;
			writeRef(ref.getCollectionName(), ref.getId(), ref.getDatabaseName(), output);
		} else if (object instanceof BsonDbPointer) {
			BsonDbPointer pointer = (BsonDbPointer) object;
			writeRef(pointer.getNamespace(), pointer.getId(), null, output);
		} else if (object instanceof BsonTimestamp) {
			BsonTimestamp timestamp = (BsonTimestamp) object;
			// The time and increment are copied into a BSONTimestamp, so the serializer registered
			// for that class writes it in the timestamp form of the current flavour.
			valueSerializer.writeValue(new BSONTimestamp(timestamp.getTime(), timestamp.getInc()), output, mode);
		} else {
			BsonRegularExpression regex = (BsonRegularExpression) object;
			if (shell) {
				// This writes a regex literal: the escaped pattern between slashes, then the
				// option letters, such as /a.b/i.
				append(output, "/" + StringUtils3.escapePattern(regex.getPattern()) + "/" + regex.getOptions());
			} else {
				// The pattern is escaped for regex text first, and then its double quotes get a
				// backslash so the JSON string stays closed.
				append(output, "{ \"$regex\" : \"" + Escapers.regexEscaper.escape(regex.getPattern()).replace("\"", "\\\"")
						+ "\", \"$options\" : \"" + regex.getOptions() + "\" }");
			}
		}
	}

	private void writeCode(String code, Object scope, StringBuilder output) {
		append(output, "{ \"$code\" : ");
		// Mode NONE makes the code a plain quoted string, whatever mode the caller was writing in.
		valueSerializer.writeValue(code, output, SerializationMode.NONE);
		if (scope != null) {
			append(output, ", \"$scope\" : ");
			valueSerializer.writeValue(scope, output, SerializationMode.NONE);
		}
		append(output, " }");
	}

	private void writeRef(String collection, Object id, String database, StringBuilder output) {
		append(output, "{ \"$ref\" : ");
		valueSerializer.writeValue(collection, output, SerializationMode.NONE);
		append(output, ", \"$id\" : ");
		valueSerializer.writeValue(id, output, SerializationMode.NONE);
		// $db appears only when the DBRef names a database. DBPointer always passes null, so it
		// gets just $ref and $id.
		if (database != null) {
			append(output, ", \"$db\" : ");
			valueSerializer.writeValue(database, output, SerializationMode.NONE);
		}
		append(output, " }");
	}
}
