package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

final class PlainCheckTableFactory extends ControlFactory {

	/**
	 * Create a multi-select, full-selection table with no lines or headers.
	 * 
	 * @return table
	 */
	public Table createTable(Composite parent) {
		// Flags: no header, no lines, multi select, full selection, no check boxes.
		return ControlFactory.createTable(parent, false, false, true, true, false);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createTable(parent);
	}

}
