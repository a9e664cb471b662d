package t3.utils.docsview.values.controls;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Date;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.bson2.JsonParser2;
import t3.utils.document.FieldType;

/**
 * A text input for a value of one type: it shows the value as text and reads the text back as a
 * value of that type (null when the text is not one).
 */
public class ValueControl extends Composite {
	private final FieldType type;
	private final Text text;

	public ValueControl(Composite parent, FieldType type) {
		super(parent, SWT.NONE);
		this.type = type;
		setLayout(new FillLayout());
		text = new Text(this, SWT.BORDER | SWT.SINGLE);
	}

	public Text getText() {
		return text;
	}

	public void setValue(Object value) {
		if (value == null) {
			text.setText("");
		} else if (value instanceof ObjectId) {
			text.setText(((ObjectId) value).toHexString());
		} else if (value instanceof Date) {
			text.setText(((Date) value).toInstant().toString());
		} else {
			text.setText(value.toString());
		}
	}

	/** The value of the text, or null when the text is not a value of the type. */
	public Object getValue() {
		String value = text.getText().trim();
		try {
			switch (type) {
			case STRING:
				return text.getText();
			case OBJECT_ID:
				return ObjectId.isValid(value) ? new ObjectId(value) : null;
			case NUMBER_INT:
				return Integer.valueOf(value);
			case NUMBER_LONG:
				return Long.valueOf(value);
			case NUMBER:
				return Double.valueOf(value);
			case NUMBER_DECIMAL:
				return new Decimal128(new BigDecimal(value));
			case BOOLEAN:
				return "true".equalsIgnoreCase(value) ? Boolean.TRUE : "false".equalsIgnoreCase(value) ? Boolean.FALSE : null;
			case DATE:
				Instant instant = JsonParser2.parseInstant(value);
				return instant == null ? null : Date.from(instant);
			default:
				return new JsonParser2().parse("{ value: " + value + " }").get("value");
			}
		} catch (Exception e) {
			return null;
		}
	}
}
