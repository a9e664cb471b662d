/*
 * Runs AppContext.openSelected on each selection of the attached widget, the same action
 * MainWindowDoubleClickListener runs on a double-click.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSelectedListener extends SelectionAdapter {
    final AppContext appContext;

    OpenSelectedListener(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appContext.openSelected();
    }
}
