/*
 * Selection handler that calls the owning DataManagerWindow's connect method on each selection,
 * ignoring the event object.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectToolListener
        extends SelectionAdapter
{
    final DataManagerWindow owner;

    ConnectToolListener(DataManagerWindow owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.connect();
    }
}
