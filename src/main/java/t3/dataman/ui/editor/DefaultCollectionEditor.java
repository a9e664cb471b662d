/*
 * Shows a one-line message for a collection editor: the composite starts hidden and excluded from
 * its parent's grid, and showMessage fills the label, includes and shows it, then lays the parent
 * out again.
 */
package t3.dataman.ui.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.dataman.ui.overlay.OverlayMessage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * A collection editor that shows its message as a line of text; it takes no space until a message
 * is shown.
 */
public class DefaultCollectionEditor extends Composite implements CollectionEditor {
	private final Label messageLabel;

	public DefaultCollectionEditor(Composite parent, int style) {
		super(parent, style);
		setLayout(LayoutBuilder.fillDefaults().create());
		// Excluded so the hidden editor takes no row in the parent's GridLayout; showMessage casts
		// this GridData back to clear the flag.
		setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).exclude(true).create());
		messageLabel = new Label(this, SWT.WRAP);
		messageLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		setVisible(false);
	}

	@Override
	public void showMessage(OverlayMessage message) {
		// SWT widgets throw once disposed, so a late message is dropped.
		if (isDisposed()) {
			return;
		}
		messageLabel.setText(textOf(message));
		((GridData) getLayoutData()).exclude = false;
		setVisible(true);
		// Lays out the parent and its descendants so the newly included row gets its size.
		getParent().layout(true, true);
	}

	/**
	 * Any constant without its own case shows its enum name.
	 */
	private static String textOf(OverlayMessage message) {
		switch (message) {
		case RESULTS_OUT_OF_DATE:
			return "Results may be out of date - please refresh to update.";
		default:
			return message.toString();
		}
	}
}
