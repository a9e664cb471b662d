/*
 * Selection listener that marks the owning export tab as changed on each selection and does
 * nothing else.
 */
package t3.utils.export.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {

    final ExportUnitsTab owner;

    ReloadListener(ExportUnitsTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.markChanged();
    }
}
