/*
 * Builds a dialog note as a two-column grid. The system information icon sits top-left, and a
 * wrapping label takes up the rest of the width.
 */
package t3.dataman.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A note for the user inside a dialog: the information icon beside a wrapped text.
 */
public class InfoPanel extends Composite {

    public InfoPanel(Composite parent, String text) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        // With a zero horizontal margin, the icon and the text sit flush with the panel's left and
        // right edges.
        layout.marginWidth = 0;
        setLayout(layout);

        Label icon = new Label(this, SWT.NONE);
        icon.setImage(getDisplay().getSystemImage(SWT.ICON_INFORMATION));
        icon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        Label message = new Label(this, SWT.WRAP);
        message.setText(text);
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        // The wrap style combined with this width hint gives the label a preferred width of 400
        // pixels, so long text breaks into several lines.
        data.widthHint = 400;
        message.setLayoutData(data);
    }
}
