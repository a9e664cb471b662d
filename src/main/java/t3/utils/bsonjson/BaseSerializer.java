/*
 * Base for all the value writers here. Every piece of text goes through a replaceable Formatter
 * writer, which also holds the indent level and the position markers used to record spans.
 * serialize is a single NONE-mode write into a fresh builder, returned as a string.
 */
package t3.utils.bsonjson;

import app.utils.SerializationMode;
import app.utils.Span;
import t3.utils.formatter.Formatter;
import t3.utils.formatter.FormatterFactory;

public abstract class BaseSerializer implements Serializer {
	/**
	 * Replaced through setWriter. DispatchingSerializer.register passes its own writer to each
	 * child, so all of them write through one formatter.
	 */
	private Formatter writer = FormatterFactory.createPlainFormatter();

	@Override
	public String serialize(Object value) {
		StringBuilder s = new StringBuilder();
		writeValue(value, s, SerializationMode.NONE);
		return s.toString();
	}
	
	@Override
	public void setWriter(Formatter formatter) {
		writer = formatter;
	}
	
	@Override
	public Formatter getWriter() {
		return writer;
	}

	protected void indent() {
		writer.increaseIndent();
	}
	
	protected void outdent() {
		writer.decreaseIndent();
	}
	
	protected void resetIndent() {
		writer.flush();
	}
	
	protected void newLine(StringBuilder s) {
		append(s, writer.getNewLine());
		// After the newline, this stores the builder length as the writer's line number.
		// startSegment and endSegment read that value back.
		writer.setLineNumber(s.length());
	}
	
	protected void startSegment() {
		writer.setColumnNumber(writer.getLineNumber());
	}
	
	protected void endSegment() {
		int length = writer.getLineNumber();
		// The span runs from the value that startSegment copied into the column number to the
		// writer's current line number.
		writer.getItems().add(new Span(writer.getColumnNumber(), length));
	}
	
	protected void appendIndent(StringBuilder s) {
		append(s, writer.getIndent());
	}
	
	public void append(StringBuilder s, String str) {
		writer.appendText(s, str);
	}
}
