package t3.utils.codegen;

import app.utils.SerializationMode;
import t3.utils.bsonjson.BaseSerializer;
import t3.utils.bsonjson.Serializer;

/**
 * A formatter of a value that holds other values, which it writes through the value writer (the
 * builder) so that each gets the formatter of its own type.
 */
public abstract class BaseContainerFormatter extends BaseSerializer {
	private final Serializer builder;

	protected BaseContainerFormatter(BaseValueWriter writer, Serializer builder) {
		this.builder = builder;
		setWriter(writer.getWriter());
	}

	protected void writeElement(Object value, StringBuilder sb, SerializationMode mode) {
		builder.writeValue(value, sb, mode);
	}

	protected void increaseIndent() {
		indent();
	}

	protected void decreaseIndent() {
		outdent();
	}
}
