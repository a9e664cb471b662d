/*
 * Creates a tree from the inherited four-flag createTree with (false, false, true, false).
 * createWidget returns that tree for callers of the base factory.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

final class TreeFactory extends ControlFactory {
    public Tree createTree(Composite parent) {
        return createTree(parent, false, false, true, false);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createTree(parent);
    }

}
