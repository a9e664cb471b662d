/*
 * Builds a single-select tree with headers and lines and no check boxes via
 * ControlFactory.createTree, returned as it is by createWidget.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

final class HeaderLinesTreeFactory extends ControlFactory {

	/**
	 * Create a headers, lines, single-select tree.
	 * 
	 * @return tree
	 */
	public Tree createTree(Composite parent) {
		return ControlFactory.createTree(parent, true, true, false, false);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return this.createTree(parent);
	}

}
