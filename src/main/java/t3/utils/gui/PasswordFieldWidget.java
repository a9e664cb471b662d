/*
 * Shows a Secret's plain text in a masked field and wraps whatever is typed in a new Secret each
 * time it is read back.
 */
package t3.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.FieldDescriptor;
import t3.utils.security.Secret;

/**
 * A form input for a password property (a Secret), with the characters hidden.
 */
public class PasswordFieldWidget extends StringFieldWidget {

	public PasswordFieldWidget(Composite parent, FieldDescriptor descriptor, Supplier<?> owner) {
		super(parent, descriptor, owner, SWT.BORDER | SWT.PASSWORD);
	}

	@Override
	protected void showValue(Object value) {
		// Null, or any value that is not a Secret, shows as an empty field.
		text.setText(value instanceof Secret ? ((Secret) value).getPlainText() : "");
	}

	@Override
	protected Object readValue() {
		return new Secret(text.getText());
	}
}
