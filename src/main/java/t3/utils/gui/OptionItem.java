package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.CliArgument;

/**
 * A command line option shown as a check box: its argument name, label and tooltip, whether it
 * is selected, and whether the tool in use supports it (an unsupported option is disabled).
 */
public class OptionItem {

	public final String argName;
	protected final String label;
	protected final String toolTip;
	private final List<SelectionListener> listeners = new ArrayList<>();
	private boolean selected;
	private boolean enabled = true;
	protected Button button;

	/**
	 * @param selected whether the option starts selected
	 */
	public OptionItem(String argName, String label, String toolTip, boolean selected) {
		this.argName = argName;
		this.label = label;
		this.toolTip = toolTip;
		this.selected = selected;
	}

	/** Creates the check box in parent (indented under a preceding option when indent). */
	public void createControl(Composite parent, boolean indent) {
		button = new Button(parent, SWT.CHECK);
		button.setText(label);
		button.setToolTipText(toolTip);
		GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		data.horizontalIndent = indent ? 20 : 0;
		button.setLayoutData(data);
		button.setSelection(selected);
		button.setEnabled(enabled);
		button.addListener(SWT.Selection, e -> selected = button.getSelection());
		for (SelectionListener listener : listeners) {
			button.addSelectionListener(listener);
		}
	}

	/** The listener hears of clicks on the check box (also when added before it exists). */
	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
		if (button != null && !button.isDisposed()) {
			button.addSelectionListener(listener);
		}
	}

	public Button getButton() {
		return button;
	}

	public String getArgName() {
		return argName;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		if (button != null && !button.isDisposed()) {
			button.setSelection(selected);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (button != null && !button.isDisposed()) {
			button.setEnabled(enabled);
		}
	}

	/** Whether the option can be used; subclasses narrow this to what the tool supports. */
	public boolean isSupported() {
		return true;
	}

	/** The option as a command line argument. */
	public CliArgument toArgument() {
		return new CliArgument(argName);
	}
}
