/*
 * Turns a java.util.Date into UTC text with milliseconds, wrapped in the shell or JSON form picked
 * when the serializer is built. The value must be a Date, because the cast fails on anything else.
 */
package t3.utils.bsonjson;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import app.utils.SerializationMode;

/**
 * A date in UTC with milliseconds: ISODate("2020-01-31T10:00:00.000Z") in the shell,
 * { "$date" : "2020-01-31T10:00:00.000Z" } in JSON.
 */
class DateSerializer extends BaseSerializer {
	/**
	 * An Instant has no calendar fields without a zone, so withZone(UTC) is needed for formatting;
	 * the literal 'Z' is right only because that zone is UTC.
	 */
	static final DateTimeFormatter ISO_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.withZone(ZoneOffset.UTC);

	private final boolean shell;

	DateSerializer(boolean shell) {
		this.shell = shell;
	}

	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		// Anything finer than milliseconds is dropped, so epoch 0 becomes
		// 1970-01-01T00:00:00.000Z.
		String text = ISO_FORMAT.format(((Date) object).toInstant());
		if (shell) {
			append(output, "ISODate(\"" + text + "\")");
		} else {
			append(output, "{ \"$date\" : \"" + text + "\" }");
		}
	}
}
