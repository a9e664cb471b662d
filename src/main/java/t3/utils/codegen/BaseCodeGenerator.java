package t3.utils.codegen;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.SerializationMode;
import t3.utils.bsonjson.Serializer;
import t3.utils.formatter.Formatter;
import t3.utils.formatter.FormatterFactory;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.CollectionQuery;
import t3.utils.query.model.CollectionSource;

/**
 * Writes a find or aggregate query as a program of one language. A subclass writes the body of the
 * program with write, newLine and writeValue (values go through its value writer) and wraps it in
 * its header; the libraries that the values need are known once the body is written.
 */
public abstract class BaseCodeGenerator {
	private Formatter formatter;
	private Serializer serializer;
	private StringBuilder body;
	private final Set<String> libraries = new LinkedHashSet<>();

	/** The name of the language, as the Query Code tabs list it. */
	public abstract String getName();

	/** The licence feature that the language needs, or null when it needs none. */
	public Feature getFeature() {
		return null;
	}

	protected abstract Serializer createSerializer(Formatter formatter);

	protected abstract String generateFind(CollectionQuery query);

	protected abstract String generateAggregate(AggregateQuery query);

	/**
	 * The code of the query; empty for no query. Where the licence does not hold the language's
	 * feature, the text says so instead.
	 */
	public String generate(CollectionSource source) {
		if (source == null) {
			return "";
		}
		Feature feature = getFeature();
		if (feature != null && !AppInfo.hasFeature(feature)) {
			return AppInfo.getFeatureInfo(feature).message;
		}
		formatter = FormatterFactory.createIndentFormatter();
		serializer = createSerializer(formatter);
		body = new StringBuilder();
		libraries.clear();
		if (source instanceof AggregateQuery) {
			return generateAggregate((AggregateQuery) source);
		}
		if (source instanceof CollectionQuery) {
			return generateFind((CollectionQuery) source);
		}
		return "";
	}

	protected void write(String text) {
		formatter.appendText(body, text);
	}

	protected void writeLine(String text) {
		write(text);
		newLine();
	}

	/** Ends the line, with the comments the values left for it, and indents the next one. */
	protected void newLine() {
		if (serializer instanceof BaseValueWriter) {
			write(((BaseValueWriter) serializer).takeLineComment());
		}
		write(formatter.getNewLine());
		write(formatter.getIndent());
	}

	/** Writes a comment of the language, given by its comment marker. */
	protected void writeComment(String marker) {
		write(marker);
	}

	protected void writeValue(Object value, SerializationMode mode) {
		serializer.writeValue(value, body, mode);
	}

	protected void increaseIndent() {
		formatter.increaseIndent();
	}

	protected void decreaseIndent() {
		formatter.decreaseIndent();
	}

	protected String getNewLine() {
		return formatter.getNewLine();
	}

	/** Notes a library that the program needs. */
	protected void requireLibrary(String library) {
		getLibraries().add(library);
	}

	private Set<String> getLibraries() {
		return serializer instanceof BaseValueWriter ? ((BaseValueWriter) serializer).getLibraries() : libraries;
	}

	/** One line for each library the program needs, as the given function writes it. */
	protected String joinLines(Function<String, String> line) {
		StringBuilder lines = new StringBuilder();
		for (String library : getLibraries()) {
			lines.append(line.apply(library)).append(getNewLine());
		}
		return lines.toString();
	}

	/** The body written so far, which follows the header of the program. */
	protected String footer() {
		return body.toString();
	}
}
