/*
 * Supplies a table from the inherited createTable with the flags (true, true, true, false, false).
 * Only the third flag differs from the basic table factory, and createWidget returns the same
 * table.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

final class CheckTableFactory2 extends ControlFactory {
    public Table createCheckTable(Composite parent) {
        return createTable(parent, true, true, true, false, false);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createCheckTable(parent);
    }
}
