package t3.utils.json;

import java.util.function.Consumer;

/**
 * JSON text that could not be parsed, with where: the 0-based offset in the text and the 1-based
 * line and column. A query builder marks which input box it parsed, so the error can be routed to
 * that box.
 */
public class JsonParseException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The input box of the collection tab whose text failed to parse.
	 */
	public enum Part {
		QUERY, PROJECTION, SORT
	}

	private final int offset;
	private final int line;
	private final int column;
	private Part part = Part.QUERY;

	public JsonParseException(String message, int offset, int line, int column) {
		super(message);
		this.offset = offset;
		this.line = line;
		this.column = column;
	}

	public int getOffset() {
		return offset;
	}

	public int getPosition() {
		return offset;
	}

	public int getLine() {
		return line;
	}

	public int getLineNumber() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public int getColumnNumber() {
		return column;
	}

	/**
	 * Marks the input box whose text was parsed; the query box unless set.
	 */
	public JsonParseException inPart(Part part) {
		this.part = part;
		return this;
	}

	/**
	 * Hands this error to the handler of the input box it came from.
	 */
	public void dispatch(Consumer<JsonParseException> onQuery, Consumer<JsonParseException> onProjection,
			Consumer<JsonParseException> onSort) {
		switch (part) {
		case PROJECTION:
			onProjection.accept(this);
			break;
		case SORT:
			onSort.accept(this);
			break;
		default:
			onQuery.accept(this);
		}
	}
}
