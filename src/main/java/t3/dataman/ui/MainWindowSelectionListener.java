/*
 * Forwards each selection event on the attached widget to AppContext.handleSelection; the event
 * details, such as the selected item, are not passed on.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MainWindowSelectionListener extends SelectionAdapter {
    final AppContext appContext;

    MainWindowSelectionListener(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appContext.handleSelection();
    }
}
