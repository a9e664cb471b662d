/*
 * Two-column grid container whose margins and spacing are all zero, so its children sit flush; in
 * its parent it takes the default grid data.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class TwoColumnComposite extends Composite {

    public TwoColumnComposite(final Composite parent) {
        super(parent, SWT.NONE);
        setLayoutData(GridDataBuilder.swtDefaults().create());
        setLayout(LayoutBuilder.fillDefaults().spacing(0, 0).extendedMargins(0, 0, 0, 0).margins(0, 0).numColumns(2).create());
    }
}
