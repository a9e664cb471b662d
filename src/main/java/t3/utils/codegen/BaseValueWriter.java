package t3.utils.codegen;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bson.BSONObject;

import t3.utils.bsonjson.DispatchingSerializer;
import t3.utils.bsonjson.Serializer;

/**
 * Writes values as code of one language: it picks the formatter registered for the value's class,
 * keeps the libraries that the written code needs, line breaks with the current indent and the
 * comments that go at the end of the current line.
 */
public abstract class BaseValueWriter extends DispatchingSerializer {
	private final Set<String> libraries = new LinkedHashSet<>();
	private final StringBuilder lineComment = new StringBuilder();
	private int lineNumber;

	/** The formatter of the values of the given class; null stands for the null value. */
	public void registerFormatter(Class<?> type, Serializer formatter) {
		register(type, formatter);
	}

	/** Notes a library that the code needs, once, in the order they are first needed. */
	public void requireLibrary(String library) {
		libraries.add(library);
	}

	public Set<String> getLibraries() {
		return libraries;
	}

	/** A comment for the end of the current line, written at the next line break. */
	public void appendComment(String comment) {
		lineComment.append(comment);
	}

	/** The comments noted for the current line, which are then forgotten. */
	public String takeLineComment() {
		String comment = lineComment.toString();
		lineComment.setLength(0);
		return comment;
	}

	/** Ends the line (with its comments) and starts the next one at the current indent. */
	@Override
	public void newLine(StringBuilder sb) {
		sb.append(takeLineComment());
		super.newLine(sb);
		appendIndent(sb);
		lineNumber++;
	}

	/** The number of line breaks written so far. */
	public int getLineNumber() {
		return lineNumber;
	}

	/** Whether the value is written over several lines, being a document or list that is not empty. */
	public boolean needsNewLine(Object value) {
		if (value instanceof Map) {
			return !((Map<?, ?>) value).isEmpty();
		}
		if (value instanceof Collection) {
			return !((Collection<?>) value).isEmpty();
		}
		return value instanceof BSONObject && !((BSONObject) value).keySet().isEmpty();
	}
}
