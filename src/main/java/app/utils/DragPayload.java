package app.utils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data of a drag within the application. Dragged objects (such as document fields) travel as
 * text: serialize registers the object and gives a token; deserialize turns the token back into
 * the object. Any other text (dragged from elsewhere) stays text.
 */
public final class DragPayload {

	private static final String PREFIX = "t3-drag-payload:";
	private static final Map<String, Object> PAYLOADS = new ConcurrentHashMap<>();

	private DragPayload() {
	}

	/** The token text of a dragged object. */
	public static String serialize(Object payload) {
		PAYLOADS.clear();
		String token = PREFIX + UUID.randomUUID();
		PAYLOADS.put(token, payload);
		return token;
	}

	/** The object of a token made by serialize, else the text itself. */
	public static Object deserialize(String text) {
		if (text != null && text.startsWith(PREFIX)) {
			Object payload = PAYLOADS.get(text.trim());
			if (payload != null) {
				return payload;
			}
		}
		return text;
	}
}
