/*
 * Builds a table via ControlFactory.createTable with headers, no grid lines, multi-select,
 * full-row selection and check boxes, and returns it from createWidget.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

final class HeaderCheckFixedTableFactory extends ControlFactory {

	/**
	 * Create a headers, multi-select, check table.
	 * 
	 * @return table
	 */
	public Table createTable(Composite parent) {
		return ControlFactory.createTable(parent, true, false, true, true, true);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createTable(parent);
	}

}
