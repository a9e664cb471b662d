/*
 * Re-evaluates the proxy page's enabled state on each toggle of the 'use proxy' checkbox, so the
 * protocol, host and port fields follow it.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProxyCheckListener extends SelectionAdapter {

    final ProxyPage owner;

    ProxyCheckListener(final ProxyPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.updateEnabledState();
    }
}
