package t3.dataman.mongodb.app;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

import t3.dataman.ui.AppContext;

/**
 * Finishes the startup of the main window once the first-run dialog is closed.
 */
class StartupShellListener extends ShellAdapter {

    @Override
    public void shellClosed(ShellEvent e) {
        AppContext.getInstance().onStartupFinished();
    }
}
