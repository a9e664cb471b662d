package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

final class PlainTableFactory extends ControlFactory {

	/**
	 * Create a multi-select table with no lines or headers.
	 * 
	 * @return table
	 */
	public Table createTable(Composite parent) {
		// Flags: no header, no lines, multi select, full selection only on Windows.
		return ControlFactory.createTable(parent, false, false, true, false, false);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createTable(parent);
	}

}
