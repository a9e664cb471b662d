/*
 * Builds a multi-select tree with lines but no headers or check boxes through
 * ControlFactory.createTree; createWidget returns it.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

final class LinesFullTreeFactory extends ControlFactory {

	/**
	 * Create a lines, multi-select tree.
	 * 
	 * @return tree
	 */
	public Tree createTree(Composite parent) {
		return ControlFactory.createTree(parent, false, true, true, false);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createTree(parent);
	}

}
