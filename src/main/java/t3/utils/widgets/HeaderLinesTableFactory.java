package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

final class HeaderLinesTableFactory extends ControlFactory {

	/**
	 * Create a themed, headers, lines, single-select table.
	 * 
	 * @return themed table
	 */
	public Table createTable(Composite parent) {
		// Flags: header, lines, single select, full selection only on Windows, check boxes.
		return ControlFactory.createTable(parent, true, true, false, false, true);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createTable(parent);
	}

}
