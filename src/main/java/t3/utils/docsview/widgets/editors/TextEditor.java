/*
 * Wraps a ValueControl as a query-builder editor: that control shows and parses the text, and
 * getValue replaces its null result with the editor's default value.
 */
package t3.utils.docsview.widgets.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.values.controls.ValueControl;
import t3.utils.document.FieldType;

/**
 * A text input for a value of a type that is written as text (strings, numbers, ids, dates).
 */
public class TextEditor extends EditorBase {
	private final ValueControl control;

	public TextEditor(Composite parent, FieldType type) {
		super(parent, type);
		control = new ValueControl(this, type);
	}

	public Text getText() {
		return control.getText();
	}

	@Override
	public void setValue(Object value) {
		control.setValue(value);
	}

	@Override
	public Object getValue() {
		Object value = control.getValue();
		// ValueControl gives null for text that is not a value of the type (for NUMBER_INT, "abc"
		// fails to parse), so the default takes its place; with no default set this still returns
		// null.
		return value == null ? getDefaultValue() : value;
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// The inner control gets the same color, since the call on this composite alone leaves the
		// child's own background as it was.
		control.setBackground(color);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getText().setEnabled(enabled);
	}
}
