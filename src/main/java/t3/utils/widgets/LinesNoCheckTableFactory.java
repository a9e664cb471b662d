/*
 * Builds a table with grid lines, single selection and full-row selection, but no headers or check
 * boxes, via ControlFactory.createTable; createWidget returns it.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

final class LinesNoCheckTableFactory extends ControlFactory {

	/**
	 * Create a lines, single-select, full-selection, no-check table.
	 * 
	 * @return table
	 */
	public Table createTable(Composite parent) {
		return ControlFactory.createTable(parent, false, true, false, true, false);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createTable(parent);
	}

}
