/*
 * Writes a Pattern in the shell form /pattern/flags. It owns the table mapping Pattern flag bits
 * to option letters, and appendFlags walks that table in order.
 */
package t3.utils.bsonjson;

import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import app.utils.SerializationMode;
import app.utils.StringUtils3;

class RegexSerializer extends BaseSerializer {
	protected RegexFlag[] flagTable;
	
	public RegexSerializer() {
		// Table order fixes the letter order, so CASE_INSENSITIVE | MULTILINE always comes out as
		// im.
		flagTable = new RegexFlag[8];
		flagTable[0] = new RegexFlag(this, Pattern.CANON_EQ, 'c');
		flagTable[1] = new RegexFlag(this, Pattern.UNIX_LINES, 'd');
		flagTable[2] = new RegexFlag(this, Pattern.CASE_INSENSITIVE, 'i');
		flagTable[3] = new RegexFlag(this, Pattern.MULTILINE, 'm');
		flagTable[4] = new RegexFlag(this, Pattern.DOTALL, 's');
		flagTable[5] = new RegexFlag(this, Pattern.LITERAL, 't');
		flagTable[6] = new RegexFlag(this, Pattern.UNICODE_CASE, 'u');
		flagTable[7] = new RegexFlag(this, Pattern.COMMENTS, 'x');
	}
	
	@Override
	public void writeValue(Object object, StringBuilder output, SerializationMode mode) {
		Pattern pattern = (Pattern) object;
		append(output, "/");
		append(output, StringUtils3.escapePattern(pattern.pattern()));
		append(output, "/");
		appendFlags(pattern.flags(), output);
	}
	
	protected void appendFlags(int flags, StringBuilder output) {
		int i;
		for (i = 0; i < flagTable.length; ++i)
			if ((flags & flagTable[i].value) > 0) {
				if (flagTable[i].value == Pattern.COMMENTS || flagTable[i].value == Pattern.DOTALL)
					startSegment();
				append(output, new Character(flagTable[i].letter).toString());
				// Each matched bit is cleared. Whatever remains afterwards is exactly the set of
				// flags not in the table, such as UNICODE_CHARACTER_CLASS, and those are logged
				// instead of written.
				flags &= ~flagTable[i].value; 
				if (flagTable[i].value == Pattern.COMMENTS || flagTable[i].value == Pattern.DOTALL)
					endSegment();
			}
		if (flags > 0) 
			Logger.error("Pattern flags not serialized to JSON: {0}", flags);
	}
}
