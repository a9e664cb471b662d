/*
 * Forwards each double-click on the attached control to AppContext.openSelectedItem, whereas
 * MainWindowDoubleClickListener calls openSelected instead.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class OpenSelectedDoubleClickListener extends MouseAdapter {
    final AppContext appContext;

    OpenSelectedDoubleClickListener(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        appContext.openSelectedItem();
    }
}
