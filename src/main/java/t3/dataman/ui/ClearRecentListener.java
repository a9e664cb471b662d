/*
 * Empties the shared AppContext's recentEntries collection whenever the widget this adapter is
 * attached to is selected; nothing else is touched.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearRecentListener extends SelectionAdapter {
    final AppContext appContext;

    ClearRecentListener(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        appContext.recentEntries.clear();
    }
}
