/*
 * Shows an enum-typed FieldWidget property as a read-only drop-down. Its items follow the enum's
 * declared constant order, so showValue and readValue convert between item index and constant.
 */
package t3.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import app.utils.FieldDescriptor;

/**
 * A form input for an enum property: a drop-down of the enum's constants.
 */
public class EnumFieldWidget extends FieldWidget {

	private final Combo combo;
	private final Enum<?>[] constants;

	public EnumFieldWidget(Composite parent, FieldDescriptor descriptor, Supplier<?> owner) {
		super(parent, descriptor, owner);
		constants = (Enum<?>[]) descriptor.getType().getEnumConstants();
		combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
		for (Enum<?> constant : constants) {
			combo.add(toText(constant));
		}
		setControl(combo);
	}

	/** The text shown for a constant. */
	protected String toText(Enum value) {
		return value.name();
	}

	@Override
	protected void showValue(Object value) {
		// Items were added in constant order, so a match at i selects item i. A null or foreign
		// value matches nothing and clears the selection.
		for (int i = 0; i < constants.length; i++) {
			if (constants[i] == value) {
				combo.select(i);
				return;
			}
		}
		combo.deselectAll();
	}

	@Override
	protected Object readValue() {
		int index = combo.getSelectionIndex();
		return index < 0 ? null : constants[index];
	}
}
