/*
 * Mouse listener that asks the owning export tab to open its selected units on any double click.
 */
package t3.utils.export.tabs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class EditOnDoubleClickListener extends MouseAdapter {

    final ExportUnitsTab owner;

    EditOnDoubleClickListener(ExportUnitsTab owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.openSelected();
    }
}
