/*
 * Adds a text field for the option's value beside the control that the base class creates, and
 * turns that value into a command line argument. Each change of the text runs the validator, which
 * paints the field with the error background and shows the message as its tool tip, or restores
 * the normal look when the message is empty. Listeners may be added before or after the field
 * exists, since the stored list is replayed when createControl builds it.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.CliArgument;

/**
 * A command line option with a value: a check box and a text field for the value. A validator
 * (returning an empty text when the value is valid, else the message) marks a wrong value.
 */
public class OptionRadioBase extends OptionItem {

	private Function<String, String> validator = value -> "";
	/**
	 * Kept so that listeners added before createControl still reach the field once it is built.
	 */
	private final List<ModifyListener> modifyListeners = new ArrayList<>();
	private Text valueText;
	private Color normalBackground;

	public OptionRadioBase(String argName, String label, String toolTip, boolean selected) {
		super(argName, label, toolTip, selected);
	}

	@Override
	public void createControl(Composite parent, boolean indent) {
		Composite row = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		row.setLayout(layout);
		row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		super.createControl(row, indent);
		valueText = new Text(row, SWT.BORDER);
		valueText.setToolTipText(toolTip);
		valueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Captured before any validation runs, so validate can restore it after an error.
		normalBackground = valueText.getBackground();
		// Registered ahead of the stored listeners, so the field is already marked when they run.
		valueText.addModifyListener(e -> validate());
		for (ModifyListener listener : modifyListeners) {
			valueText.addModifyListener(listener);
		}
		// Starts with the same enabled state as the base class's button.
		valueText.setEnabled(button.getEnabled());
	}

	public void setValidator(Function<String, String> validator) {
		// A new validator takes effect at the next change of the text, not at once.
		this.validator = validator == null ? value -> "" : validator;
	}

	public void addModifyListener(ModifyListener listener) {
		modifyListeners.add(listener);
		if (valueText != null && !valueText.isDisposed()) {
			valueText.addModifyListener(listener);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (valueText != null && !valueText.isDisposed()) {
			valueText.setEnabled(enabled);
		}
	}

	/** The validator's message for the current value; empty when it is valid. */
	private String getValidationMessage() {
		// Before createControl the validator is asked about an empty value, and a null answer
		// counts as valid.
		String message = validator.apply(valueText == null ? "" : valueText.getText());
		return message == null ? "" : message;
	}

	private void validate() {
		String message = getValidationMessage();
		boolean valid = message.isEmpty();
		valueText.setBackground(valid ? normalBackground : ColorUtils.errorBackground());
		valueText.setToolTipText(valid ? toolTip : message);
	}

	@Override
	public CliArgument toArgument() {
		// Without a field the value is empty; otherwise outer spaces are dropped, so "  5 "
		// becomes "5".
		return new CliArgument(argName, valueText == null ? "" : valueText.getText().trim());
	}
}
