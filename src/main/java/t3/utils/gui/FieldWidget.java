package t3.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.FieldDescriptor;

/**
 * A labelled input of a form for one property (a FieldDescriptor) of the object the supplier
 * gives: activate shows the property's value, save writes the input back. The label and the input
 * take a row of the parent's two-column grid.
 */
public abstract class FieldWidget {

	private final FieldDescriptor descriptor;
	private final Supplier<?> owner;
	private final Label label;
	private Control control;

	protected FieldWidget(Composite parent, FieldDescriptor descriptor, Supplier<?> owner) {
		this.descriptor = descriptor;
		this.owner = owner;
		label = new Label(parent, SWT.NONE);
		label.setText(descriptor.getLabel());
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
	}

	/** Creates the input control (call once from the subclass's constructor). */
	protected final void setControl(Control control) {
		this.control = control;
		control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	public FieldDescriptor getDescriptor() {
		return descriptor;
	}

	/** Shows the property's current value. */
	public void activate() {
		showValue(descriptor.get(owner.get()));
	}

	/** Writes the input into the property. */
	public void save() {
		descriptor.set(owner.get(), readValue());
	}

	/** Shows or hides the row (a hidden row takes no space). */
	public void setVisible(boolean visible) {
		for (Control part : new Control[] { label, control }) {
			if (part != null && !part.isDisposed()) {
				part.setVisible(visible);
				if (part.getLayoutData() instanceof GridData) {
					((GridData) part.getLayoutData()).exclude = !visible;
				}
			}
		}
	}

	protected abstract void showValue(Object value);

	protected abstract Object readValue();
}
