/*
 * Parses plain JSON with Gson and hands the element tree to toNative, which walks it recursively
 * so nested objects and arrays convert in one pass. Only parse reports errors; toNative takes an
 * already parsed tree.
 */
package t3.utils.json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

/**
 * Turns plain JSON into the values a document holds: objects become Documents, arrays Lists,
 * whole numbers Integer or Long, other numbers Double.
 */
public class JsonUtils {

	public static Object parse(String json) throws JsonParseException {
		try {
			return toNative(JsonParser.parseString(json));
		} catch (JsonSyntaxException e) {
			// Gson's syntax error gives no position here, so the error carries offset -1 and line
			// and column 0.
			throw new JsonParseException(e.getMessage(), -1, 0, 0);
		}
	}

	public static Object toNative(JsonElement json) {
		// A JSON null and an absent element both give null.
		if (json == null || json.isJsonNull()) {
			return null;
		}
		if (json.isJsonObject()) {
			Document document = new Document();
			for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
				document.append(entry.getKey(), toNative(entry.getValue()));
			}
			return document;
		}
		if (json.isJsonArray()) {
			List<Object> list = new ArrayList<>();
			for (JsonElement element : json.getAsJsonArray()) {
				list.add(toNative(element));
			}
			return list;
		}
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isString()) {
			return primitive.getAsString();
		}
		String number = primitive.getAsString();
		try {
			long value = Long.parseLong(number);
			// "5" gives Integer 5, while "3000000000" does not fit an int and stays a Long.
			return value == (int) value ? (Object) (int) value : (Object) value;
		} catch (NumberFormatException e) {
			// "1.5", "1e3" and whole numbers beyond the long range fail Long.parseLong and become
			// a Double.
			return Double.valueOf(number);
		}
	}
}
