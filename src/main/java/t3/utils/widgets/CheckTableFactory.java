package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

final class CheckTableFactory extends ControlFactory {

	/**
	 * Create a header, lines, multi-select, full-selection table with check boxes.
	 * 
	 * @return table
	 */
	public Table createTable(Composite parent) {
		// Flags: header, lines, multi select, full selection, check boxes.
		return ControlFactory.createTable(parent, true, true, true, true, true);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createTable(parent);
	}

}
