package t3.dataman.mongodb.app;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.ui.AppContext;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.settings.AppSettings;
import t3.utils.tree.ConnectionNode;

/**
 * Runs the program's main in its own JVM, as SessionRestoreTest starts it, on a home where the
 * first start is done. With "open" it switches session restore on (as the preferences do), opens
 * Help, What's New once the main window shows and, given -Dmongo.port, connects to the MongoDB
 * stand-in there and opens the collection shop.orders; with "report" it opens nothing. Both close
 * the window once it shows (given the port, once the documents of a collection tab show), after
 * printing the tabs and the open connections of the main window.
 */
public class SessionRestoreDriver {

    private static final long TIMEOUT_MILLIS = 90_000;

    private static boolean open;
    private static boolean menuChosen;
    private static boolean collectionOpened;
    private static final Integer PORT = Integer.getInteger("mongo.port");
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
        if (open && PORT != null && !collectionOpened) {
            collectionOpened = true;
            Connection2 saved = new Connection2();
            saved.setName("stand-in");
            saved.addNode(new ConnectionHandle("127.0.0.1", PORT));
            ConnectionManager2.getInstance().save(saved);
            try {
                Connection3 live = ConnectionManager2.getInstance().getConnector().connect(saved);
                app.getDataManagerWindow().addConnection(new ConnectionNode(live));
                app.openCollectionTab(live, "shop", "orders");
            } catch (ConnectionException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        // later looks let the restore work queued while the window was built run first
        if (++mainWindowSeen >= 4 && (PORT == null || documentsShown(mainShell))) {
            printTabs(mainShell);
            app.getDataManagerWindow().getConnectionNodes().forEach(node -> System.out.println("CONNECTION " + node.getName()));
            mainShell.close();
        }
    }

    private static boolean documentsShown(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Label && ((Label) child).getText().startsWith("Documents ")) {
                System.out.println("DOCUMENTS " + ((Label) child).getText());
                return true;
            }
            if (child instanceof Composite && documentsShown((Composite) child)) {
                return true;
            }
        }
        return false;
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
