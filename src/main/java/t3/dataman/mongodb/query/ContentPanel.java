/*
 * Panel that spans four grid columns and grabs horizontal space. Its children are stacked in a
 * single column with no margins or spacing.
 */
package t3.dataman.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * Full-width panel with a single-column grid layout and no margins.
 */
public class ContentPanel extends Composite {
	public ContentPanel(Composite parent) {
		super(parent, SWT.NONE);

		setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(4, 1).align(4, 0x1000000).create());
		setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
	}
};
