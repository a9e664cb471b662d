/*
 * Builds a tree via ControlFactory.createTree with headers, no lines, multi-select and no check
 * boxes; createWidget returns it unchanged.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

final class HeaderFullTreeFactory extends ControlFactory {

	/**
	 * Create a header, multi-select tree.
	 * 
	 * @return tree
	 */
	public Tree createTree(Composite parent) {
		return ControlFactory.createTree(parent, true, false, true, false);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createTree(parent);
	}

}
