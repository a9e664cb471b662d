/*
 * Builds a single-select tree with no headers, lines or check boxes via ControlFactory.createTree;
 * createWidget returns it.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

final class PlainTreeFactory extends ControlFactory {

	/**
	 * Create a single-select tree.
	 * 
	 * @return tree
	 */
	public Tree createTree(Composite parent) {
		return ControlFactory.createTree(parent, false, false, false, false);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createTree(parent);
	}

}
