/*
 * Edits a property value as plain text in a Text control created directly on the given parent;
 * subclasses pass extra style flags through the protected constructor.
 */
package t3.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.FieldDescriptor;

/**
 * A form input for a text property.
 */
public class StringFieldWidget extends FieldWidget {

	protected final Text text;

	public StringFieldWidget(Composite parent, FieldDescriptor descriptor, Supplier<?> owner) {
		this(parent, descriptor, owner, SWT.BORDER);
	}

	protected StringFieldWidget(Composite parent, FieldDescriptor descriptor, Supplier<?> owner, int style) {
		super(parent, descriptor, owner);
		text = new Text(parent, style);
		setControl(text);
	}

	public Text getTextControl() {
		return text;
	}

	@Override
	protected void showValue(Object value) {
		// Null shows as an empty field; other values use their toString.
		text.setText(value == null ? "" : value.toString());
	}

	@Override
	protected Object readValue() {
		// Returns the text as typed, untrimmed, so an empty field reads as an empty string.
		return text.getText();
	}
}
