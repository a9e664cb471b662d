/*
 * Supplies a table from the inherited createTable with the flags (true, true, false, true, false).
 * createWidget returns the same table for callers of the base factory.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

final class LinedTableFactory extends ControlFactory {
    public Table createLinedTable(Composite parent) {
        return createTable(parent, true, true, false, true, false);
    }

    @Override
    public Widget createWidget(Composite parent) {
        return createLinedTable(parent);
    }

}
