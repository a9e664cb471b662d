/*
 * Composite that lays out its children in a three-column grid of unequal widths with margins and
 * spacing of 10, and asks its parent's grid to let it grow both ways.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class ThreeColumnComposite extends Composite {

    public ThreeColumnComposite(final Composite parent, final int style) {
        super(parent, style);
        setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).create());
        setLayout(LayoutBuilder.swtDefaults().numColumns(3).equalWidth(false).margins(10, 10).spacing(10, 10).create());
    }
}
