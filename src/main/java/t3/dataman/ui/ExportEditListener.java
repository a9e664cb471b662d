/*
 * Selection handler that calls export on the owning DataManagerWindow for each selection, without
 * reading the event.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportEditListener extends SelectionAdapter {


    final DataManagerWindow owner;

    ExportEditListener(DataManagerWindow owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        owner.export();
    }

}
