/*
 * Builds a tree with headers, lines and multi-select, without check boxes, via
 * ControlFactory.createTree; createWidget returns that tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

final class HeaderLinesFullTreeFactory extends ControlFactory {

	/**
	 * Create a header, lines, multi-select tree.
	 * 
	 * @return tree
	 */
	public Tree createTree(Composite parent) {
		return ControlFactory.createTree(parent, true, true, true, false);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createTree(parent);
	}

}
