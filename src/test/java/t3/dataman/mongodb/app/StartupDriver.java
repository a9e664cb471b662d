/*
 * Plays the user through the program's first start in its own JVM. main runs the program on the
 * main thread, which becomes the display thread, while a daemon thread polls every 300 ms for up
 * to 90 seconds. On each poll, step inspects the shells on the UI thread through syncExec and
 * returns the next action, which is queued with asyncExec so that nested dialogs do not block the
 * poller. step handles the resource monitor first, then the topmost other dialog (welcome,
 * connection manager or wizard), and only when no dialog is visible reports the main window once
 * and closes it. The test that starts this driver reads the marker lines printed to standard
 * output.
 */
package t3.dataman.mongodb.app;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

import t3.dataman.ui.AppContext;

/**
 * Runs the program's main in its own JVM, as StartupTest starts it, and plays the user from a
 * second thread: takes the trial in the licence wizard, closes the first-run dialog, reports what
 * the main window and the native resource monitor show on standard output, with the argument
 * "help" chooses each link of the Help menu, then closes the main window.
 */
public class StartupDriver {

    /**
     * Stays below the 150 seconds the test waits for the JVM to end, so DRIVER-TIMEOUT can still
     * be printed.
     */
    private static final long TIMEOUT_MILLIS = 90_000;

    /** The Help menu entries that open a page in the system browser. */
    static final String[] HELP_LINKS = {"&Help", "&Getting Started", "How to &Query MongoDB with SQL",
            "SQL to MongoDB &Migration Tutorial", "How to &Install a License"};

    /**
     * Makes sure the main window is reported and closed only once, even though polling continues
     * afterwards.
     */
    private static volatile boolean mainWindowSeen;
    private static boolean helpLinks;

    public static void main(String[] args) {
        // Only an exact first argument "help" switches on the Help links; no argument is valid.
        helpLinks = args.length > 0 && args[0].equals("help");
        Thread mainThread = Thread.currentThread();
        Thread driver = new Thread(() -> drive(mainThread), "startup-driver");
        // A daemon thread does not keep the JVM alive once the program's main has returned.
        driver.setDaemon(true);
        driver.start();
        // Blocks until the program's event loop ends; Display.findDisplay in drive finds the
        // display by this thread.
        Studio3TApp.main(new String[0]);
        System.out.println("MAIN-RETURNED");
    }

    private static void drive(Thread mainThread) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (System.currentTimeMillis() < end) {
            Display display = Display.findDisplay(mainThread);
            if (display != null && !display.isDisposed()) {
                try {
                    Runnable[] action = new Runnable[1];
                    // A one-slot array carries the result out of the lambda; syncExec returns only
                    // after step has run, so the slot is set when it is read.
                    display.syncExec(() -> action[0] = step(display));
                    // Actions may open nested dialogs, so they run without blocking this thread.
                    if (action[0] != null && !display.isDisposed()) {
                        display.asyncExec(action[0]);
                    }
                } catch (SWTException | NullPointerException e) {
                    // the display is being created or was disposed meanwhile
                }
            }
            // Polling continues after an action is queued, so each step sees the shells as that
            // action left them.
            sleep(300);
        }
        System.out.println("DRIVER-TIMEOUT");
    }

    /** Looks at the open shells and gives what the user does next, or null to wait. */
    private static Runnable step(Display display) {
        // Null before the program has created its application context, in which case only dialogs
        // are looked at.
        AppContext app = AppContext.getInstance();
        Shell mainShell = app == null ? null : app.getShell();
        List<Shell> dialogs = new ArrayList<>();
        for (Shell shell : display.getShells()) {
            if (shell.isVisible() && shell != mainShell) {
                dialogs.add(shell);
            }
        }
        // The resource monitor is handled before any other dialog.
        for (Shell dialog : dialogs) {
            if (dialog.getText().startsWith("SWT Native Resource Monitor")) {
                // its tree lists the allocations once the first update has run
                Tree tree = (Tree) controls(dialog).stream().filter(c -> c instanceof Tree).findFirst().orElseThrow();
                // Returning null waits for the next poll, by which time the first update may have
                // filled the tree.
                if (tree.getItemCount() == 0) {
                    return null;
                }
                System.out.println("RESOURCE-MONITOR " + tree.getItemCount());
                return dialog::dispose;
            }
        }
        if (!dialogs.isEmpty()) {
            // The last visible shell in getShells order is treated as the topmost dialog.
            Shell dialog = dialogs.get(dialogs.size() - 1);
            String text = dialog.getText();
            if (text.startsWith("Welcome to")) {
                System.out.println("STARTUP-DIALOG " + text);
                return () -> press(dialog, "Get Started");
            }
            if (text.equals("Connection Manager")) {
                System.out.println("CONNECTION-MANAGER");
                return dialog::close;
            }
            // Any other dialog is treated as a wizard page.
            return () -> playWizard(dialog);
        }
        // Reached only when no dialog is visible.
        if (mainShell != null && !mainShell.isDisposed() && mainShell.isVisible() && !mainWindowSeen) {
            mainWindowSeen = true;
            report(mainShell);
            // The Help links are chosen before the window closes, in one queued action.
            return () -> {
                if (helpLinks) {
                    chooseHelpLinks(mainShell);
                }
                mainShell.close();
            };
        }
        return null;
    }

    private static void chooseHelpLinks(Shell shell) {
        for (MenuItem menu : shell.getMenuBar().getItems()) {
            if (menu.getText().equals("&Help")) {
                for (MenuItem item : menu.getMenu().getItems()) {
                    // Matches exact item texts, mnemonic & included, against HELP_LINKS.
                    if (java.util.Arrays.asList(HELP_LINKS).contains(item.getText())) {
                        item.notifyListeners(SWT.Selection, new Event());
                    }
                }
            }
        }
    }

    /** Chooses the trial where the wizard offers it and moves on with Next or Finish. */
    private static void playWizard(Shell shell) {
        if (shell.isDisposed()) {
            return;
        }
        for (Button button : buttons(shell)) {
            // A radio button mentioning "trial" is chosen once and the method returns, so the next
            // poll presses Next or Finish on the updated page.
            if ((button.getStyle() & SWT.RADIO) != 0 && button.getText().toLowerCase(Locale.ROOT).contains("trial")
                    && !button.getSelection() && button.isEnabled()) {
                System.out.println("WIZARD-CHOICE " + button.getText());
                button.setSelection(true);
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        // The first label that can be pressed wins, in this order; both forms, with and without
        // the mnemonic &, are tried.
        for (String label : new String[]{"Finish", "&Finish", "Next >", "&Next >", "Next", "OK", "Close"}) {
            if (press(shell, label)) {
                System.out.println("WIZARD " + shell.getText() + " / " + label);
                return;
            }
        }
    }

    private static void report(Shell shell) {
        System.out.println("MAIN-WINDOW " + shell.getText());
        if (shell.getMenuBar() != null) {
            for (MenuItem item : shell.getMenuBar().getItems()) {
                System.out.println("MENU " + item.getText().replace("&", ""));
            }
        }
        for (Control control : controls(shell)) {
            if (control instanceof ToolBar) {
                for (ToolItem item : ((ToolBar) control).getItems()) {
                    System.out.println("TOOL " + item.getText());
                }
            } else if (control instanceof Tree) {
                System.out.println("TREE");
            } else if (control instanceof CTabFolder) {
                for (CTabItem item : ((CTabFolder) control).getItems()) {
                    System.out.println("TAB " + item.getText());
                }
            }
        }
    }

    private static boolean press(Shell shell, String text) {
        if (shell.isDisposed()) {
            return false;
        }
        for (Button button : buttons(shell)) {
            // Hidden or disabled buttons are skipped, so a label matching only such a button
            // returns false.
            if (text.equals(button.getText()) && button.isEnabled() && button.isVisible()) {
                button.notifyListeners(SWT.Selection, new Event());
                return true;
            }
        }
        return false;
    }

    private static List<Button> buttons(Composite parent) {
        List<Button> result = new ArrayList<>();
        for (Control control : controls(parent)) {
            if (control instanceof Button) {
                result.add((Button) control);
            }
        }
        return result;
    }

    /**
     * Collects the tree of controls depth-first, each parent before its children.
     */
    private static List<Control> controls(Composite parent) {
        List<Control> result = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            result.add(child);
            if (child instanceof Composite) {
                result.addAll(controls((Composite) child));
            }
        }
        return result;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again, and the polling loop goes on until its deadline.
            Thread.currentThread().interrupt();
        }
    }
}
