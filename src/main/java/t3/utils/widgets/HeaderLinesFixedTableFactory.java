/*
 * Builds a table with headers, grid lines, multi-select and check boxes; full-row selection is not
 * requested, so it applies only on Windows, where createTable forces it.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

final class HeaderLinesFixedTableFactory extends ControlFactory {

	/**
	 * Create a headers, lines, multi-select, check table.
	 * 
	 * @return table
	 */
	public Table createTable(Composite parent) {
		return ControlFactory.createTable(parent, true, true, true, false, true);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createTable(parent);
	}

}
