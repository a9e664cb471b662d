/*
 * Contract shared by all value writers: append a value to a builder the caller owns, or return it
 * as a string, through a Formatter that can be replaced.
 */
package t3.utils.bsonjson;

import app.utils.SerializationMode;
import t3.utils.formatter.Formatter;

public interface Serializer {
	public void writeValue(Object value, StringBuilder output, SerializationMode mode);
	public String serialize(Object object);
	public void setWriter(Formatter formatter);
	public Formatter getWriter();
}
