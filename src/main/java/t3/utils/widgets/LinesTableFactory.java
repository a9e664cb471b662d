/*
 * Builds a multi-select table with grid lines but no headers or check boxes; full-row selection
 * comes only from the Windows rule in createTable.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

final class LinesTableFactory extends ControlFactory {

	/**
	 * Create a lines, multi-select, table.
	 * 
	 * @return table
	 */
	public Table createTable(Composite parent) {
		return ControlFactory.createTable(parent, false, true, true, false, false);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createTable(parent);
	}

}
