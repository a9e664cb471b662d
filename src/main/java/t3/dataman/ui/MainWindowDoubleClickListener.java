/*
 * Routes each mouse double-click on the control it is attached to into AppContext.openSelected;
 * other mouse events keep the adapter's empty defaults.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MainWindowDoubleClickListener extends MouseAdapter {
    final AppContext appContext;

    MainWindowDoubleClickListener(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        appContext.openSelected();
    }
}
