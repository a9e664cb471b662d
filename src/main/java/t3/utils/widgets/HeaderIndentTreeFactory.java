/*
 * Builds a tree with headers, no lines, single selection and check boxes through
 * ControlFactory.createTree; createWidget simply returns that tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

final class HeaderIndentTreeFactory extends ControlFactory {

	/**
	 * Create a headers, single-select, check tree.
	 * 
	 * @return tree
	 */
	public Tree createTree(Composite parent) {
		return ControlFactory.createTree(parent, true, false, false, true);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createTree(parent);
	}

}
