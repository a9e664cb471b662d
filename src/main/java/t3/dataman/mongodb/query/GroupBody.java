package t3.dataman.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * The body of a query group: one row per child node, each after the label that draws its
 * connector line.
 */
class GroupBody extends Composite {

	GroupBody(QueryGroup group) {
		super(group, SWT.NONE);
		setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).create());
		setLayout(LayoutBuilder.builder().columns(2).equalWidth(false).padding(0, 0, 0, 0).spacing(0, 2).create());
	}
}
