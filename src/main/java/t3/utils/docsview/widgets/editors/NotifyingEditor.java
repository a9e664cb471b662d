package t3.utils.docsview.widgets.editors;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.utils.document.FieldType;

/**
 * An input that offers a fixed choice of values (true or false, null, MinKey, MaxKey) and tells
 * its listeners when another one is chosen.
 */
public class NotifyingEditor extends EditorBase {
	private final Combo combo;
	private final Object[] values;

	public NotifyingEditor(Composite parent, FieldType type, Object[] values, String[] labels) {
		super(parent, type);
		this.values = values;
		combo = new Combo(this, SWT.READ_ONLY);
		combo.setItems(labels);
		combo.select(0);
	}

	/** The listener gets the chosen value each time the choice changes. */
	public void addValueListener(Consumer<Object> listener) {
		combo.addListener(SWT.Selection, e -> listener.accept(getValue()));
	}

	@Override
	public void setValue(Object value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null ? value == null : values[i].equals(value)) {
				combo.select(i);
				return;
			}
		}
	}

	@Override
	public Object getValue() {
		int index = combo.getSelectionIndex();
		return index < 0 ? getDefaultValue() : values[index];
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		combo.setEnabled(enabled);
	}
}
