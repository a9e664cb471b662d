/*
 * Lays out one settings option in a single-column container. withContent first lets the caller
 * build controls in an inner composite without margins, then appends the wrapped, dimmed
 * description below them.
 */
package t3.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * An option of a settings page: its controls with an explanation below them.
 */
public class OptionGroup {

	private final Composite container;
	private final String description;

	public OptionGroup(Composite parent, String description) {
		this.description = description;
		container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	}

	/** Builds the option's controls with content, then adds the explanation. */
	public void withContent(Consumer<Composite> content) {
		// The inner composite gives the caller's controls their own parent, so the description
		// always comes after them in the container's column.
		Composite controls = new Composite(container, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		controls.setLayout(layout);
		controls.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		content.accept(controls);
		// A null or empty description adds no label; otherwise the 400 width hint makes the label
		// wrap and the 20 indent sets it in from the controls.
		if (description != null && !description.isEmpty()) {
			Label label = new Label(container, SWT.WRAP);
			label.setText(description);
			label.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
			GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
			data.widthHint = 400;
			data.horizontalIndent = 20;
			label.setLayoutData(data);
		}
	}
}
