/*
 * Writes a Pattern as { "$regex" : "...", "$options" : "..." }, reusing the inherited flag table
 * for the options.
 */
package t3.utils.bsonjson;

import java.util.regex.Pattern;

import app.utils.SerializationMode;
import t3.utils.text.Escapers;

class RegexJsonSerializer extends RegexSerializer {
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		Pattern pattern = (Pattern) object;
		append(output, "{ \"$regex\" : \"");
		// Double quotes are escaped after the regex escaper has run, so the pattern stays inside
		// the JSON string.
		append(output, Escapers.regexEscaper.escape(pattern.pattern()).replace("\"", "\\\""));
		append(output, "\", \"$options\" : \"");
		appendFlags(pattern.flags(), output);
		append(output, "\" }");
	}
}
