/*
 * Forwards every mouse-button press on the attached control to AppContext.handleMouseDown; the
 * event itself is not passed on.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MainWindowMouseDownListener extends MouseAdapter {
    final AppContext appContext;

    MainWindowMouseDownListener(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public void mouseDown(MouseEvent event) {
        appContext.handleMouseDown();
    }
}
