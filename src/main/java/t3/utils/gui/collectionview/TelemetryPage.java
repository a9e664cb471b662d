/*
 * Builds a page with a usage data check box, a second check box indented beneath it that starts
 * disabled, and a "Learn more" link. Both listeners are given only the page itself, so they reach
 * the boxes through the package-visible fields set here: the three Button fields all hold the
 * usage box and the two Control fields hold the indented box.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * Stand-in preference page for usage data: it shows the options, but this build collects and
 * sends nothing, so the boxes stay unticked and nothing is stored.
 */
class TelemetryPage implements PreferencePage {

	Button selectedCheckbox;
	Button otherCheckbox;
	Button linkedCheckbox;
	Control dependentControl;
	Control linkedControl;

	@Override
	public Composite createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(LayoutBuilder.swtDefaults().numColumns(1).margins(10, 10).spacing(10, 10).create());

		Button usage = new Button(composite, SWT.CHECK);
		usage.setText("Share anonymous usage data");
		Button details = new Button(composite, SWT.CHECK);
		details.setText("Include the names of the features used");
		details.setLayoutData(GridDataBuilder.swtDefaults().indent(20, 0).create());
		// No initial selection is set on either box, so both start unticked.
		details.setEnabled(false);

		// Filled before the listener is attached, so the fields are set by the time any selection
		// event arrives.
		selectedCheckbox = usage;
		otherCheckbox = usage;
		linkedCheckbox = usage;
		dependentControl = details;
		linkedControl = details;
		usage.addSelectionListener(new EnableWhenSelectedListener(this));

		Link learnMore = new Link(composite, SWT.NONE);
		learnMore.setText("<a>Learn more</a>");
		learnMore.addSelectionListener(new OpenTelemetryLinkListener(this));
		return composite;
	}
}
