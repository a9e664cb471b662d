package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

final class CheckTableFactory extends ControlFactory {

	/**
	 * Create a lines, multi-select, full-selection table.
	 * 
	 * @return table
	 */
	public Table createTable(Composite parent) {
		// Flags: no header, lines, multi select, full selection, no check boxes.
		return ControlFactory.createTable(parent, false, true, true, true, false);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createTable(parent);
	}

}
