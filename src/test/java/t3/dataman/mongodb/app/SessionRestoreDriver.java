package t3.dataman.mongodb.app;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.ui.AppContext;
import t3.utils.settings.AppSettings;

/**
 * Runs the program's main in its own JVM, as SessionRestoreTest starts it, on a home where the
 * first start is done. With "open" it switches session restore on (as the preferences do), opens
 * Help, What's New once the main window shows, then closes the window; with "report" it closes
 * the window as soon as it shows. Both print the tabs of the main window before closing it.
 */
public class SessionRestoreDriver {

    private static final long TIMEOUT_MILLIS = 90_000;

    private static boolean open;
    private static boolean menuChosen;
    private static int mainWindowSeen;

    public static void main(String[] args) {
        open = args[0].equals("open");
        if (open) {
            AppSettings.load();
            AppSettings.getInstance().setSessionRestoreEnabled(true);
            AppSettings.getInstance().save();
        }
        Thread mainThread = Thread.currentThread();
        Thread driver = new Thread(() -> drive(mainThread), "session-driver");
        driver.setDaemon(true);
        driver.start();
        Studio3TApp.main(new String[0]);
        System.out.println("MAIN-RETURNED");
    }

    private static void drive(Thread mainThread) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (System.currentTimeMillis() < end) {
            Display display = Display.findDisplay(mainThread);
            if (display != null && !display.isDisposed()) {
                try {
                    display.asyncExec(() -> step(display));
                } catch (SWTException | NullPointerException e) {
                    // the display is being created or was disposed meanwhile
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
        System.out.println("DRIVER-TIMEOUT");
    }

    private static void step(Display display) {
        AppContext app = AppContext.getInstance();
        Shell mainShell = app == null ? null : app.getShell();
        if (mainShell == null || mainShell.isDisposed() || !mainShell.isVisible()) {
            return;
        }
        for (Shell shell : display.getShells()) {
            if (shell != mainShell && shell.isVisible()) {
                System.out.println("DIALOG " + shell.getText());
                shell.close();
                return;
            }
        }
        if (open && !menuChosen) {
            menuChosen = true;
            for (MenuItem menu : mainShell.getMenuBar().getItems()) {
                if (menu.getText().replace("&", "").equals("Help")) {
                    for (MenuItem item : menu.getMenu().getItems()) {
                        if (item.getText().replace("&", "").equals("What's New")) {
                            item.notifyListeners(SWT.Selection, new Event());
                        }
                    }
                }
            }
            return;
        }
        // later looks let the restore work queued while the window was built run first
        if (++mainWindowSeen == 4) {
            printTabs(mainShell);
            mainShell.close();
        }
    }

    private static void printTabs(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof CTabFolder) {
                for (CTabItem item : ((CTabFolder) child).getItems()) {
                    System.out.println("TAB " + item.getText());
                }
            }
            if (child instanceof Composite) {
                printTabs((Composite) child);
            }
        }
    }
}
