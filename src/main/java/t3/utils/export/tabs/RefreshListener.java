/*
 * Selection listener whose only action is to mark the owning export tab as changed.
 */
package t3.utils.export.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {
    final ExportUnitsTab owner;

    RefreshListener(ExportUnitsTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.markChanged();
    }
}
