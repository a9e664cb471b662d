/*
 * Builds a table with headers, no grid lines, multi-select and full-row selection but no check
 * boxes, through ControlFactory.createTable; createWidget returns it.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

final class HeaderCheckTableFactory extends ControlFactory {

	/**
	 * Create a headers, multi-select, full-selection table.
	 * 
	 * @return table
	 */
	public Table createTable(Composite parent) {
		return ControlFactory.createTable(parent, true, false, true, true, false);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createTable(parent);
	}

}
