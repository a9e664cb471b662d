package t3.dataman.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.ActionMenuItem;

/**
 * The menu bar of a window of the application. The main window has one, and so has every shell
 * that the tab folder opens for a detached tab; {@link #control} is the shell the bar belongs to.
 */
public class DataManagerMenu {

    final AppContext appWindow;
    final Shell control;

    /**
     * The three items of the connection menu. They are rebuilt as submenus or push items, and
     * {@link #multiMode} records which: null before the first build, true for submenus, false for
     * push items.
     */
    ActionMenuItem firstItem;
    ActionMenuItem secondItem;
    ActionMenuItem thirdItem;
    Boolean multiMode = null;

    private final Menu menuBar;
    private MenuItem disconnectItem;
    private ActionMenuItem refreshItem;

    DataManagerMenu(AppContext appWindow, Shell control) {
        this.appWindow = appWindow;
        this.control = control;
        this.menuBar = new Menu(control, SWT.BAR);
        control.setMenuBar(menuBar);
        createFileMenu();
        createEditMenu();
        createHelpMenu();
    }

    /** True for the menu bar of the main window, the one that holds the connection tree. */
    boolean isActive() {
        return !control.isDisposed() && control == appWindow.getShell();
    }

    public Menu getMenuBar() {
        return menuBar;
    }

    private Menu addMenu(String text) {
        MenuItem header = new MenuItem(menuBar, SWT.CASCADE);
        header.setText(text);
        Menu menu = new Menu(control, SWT.DROP_DOWN);
        header.setMenu(menu);
        return menu;
    }

    private void createFileMenu() {
        DataManagerWindow window = appWindow.getDataManagerWindow();
        Menu menu = addMenu("&File");

        ActionMenuItem connectItem = new ActionMenuItem(menu, SWT.PUSH);
        connectItem.setText("&Connect...");
        connectItem.setShortcut(SWT.MOD1 + 'N', true);
        connectItem.addSelectionListener(new ConnectMenuListener(window));

        disconnectItem = new ActionMenuItem(menu, SWT.PUSH);
        disconnectItem.setText("&Disconnect");
        disconnectItem.addSelectionListener(new DisconnectMenuListener(window));

        new MenuItem(menu, SWT.SEPARATOR);

        refreshItem = new ActionMenuItem(menu, SWT.PUSH);
        refreshItem.setText("&Refresh Selected Item");
        refreshItem.setShortcut(SWT.F5, true);
        refreshItem.addSelectionListener(new RefreshActionListener(appWindow));

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem exitItem = new ActionMenuItem(menu, SWT.PUSH);
        exitItem.setText("E&xit");
        exitItem.addSelectionListener(new CloseWindowAction(this));
    }

    private void createEditMenu() {
        Menu menu = addMenu("&Edit");

        ActionMenuItem preferencesItem = new ActionMenuItem(menu, SWT.PUSH);
        preferencesItem.setText("&Preferences...");
        preferencesItem.addSelectionListener(new PropertiesActionListener(this));
    }

    private void createHelpMenu() {
        Menu menu = addMenu("&Help");

        ActionMenuItem gettingStarted = new ActionMenuItem(menu, SWT.PUSH);
        gettingStarted.setText("&Getting Started");
        gettingStarted.addSelectionListener(new GettingStartedLinkAction(this));

        ActionMenuItem sqlHowTo = new ActionMenuItem(menu, SWT.PUSH);
        sqlHowTo.setText("How to &Query MongoDB with SQL");
        sqlHowTo.addSelectionListener(new SqlQueryHowToLinkAction(this));

        ActionMenuItem migrationTutorial = new ActionMenuItem(menu, SWT.PUSH);
        migrationTutorial.setText("SQL to MongoDB &Migration Tutorial");
        migrationTutorial.addSelectionListener(new MigrationTutorialLinkAction(this));

        ActionMenuItem installLicense = new ActionMenuItem(menu, SWT.PUSH);
        installLicense.setText("How to &Install a License");
        installLicense.addSelectionListener(new InstallLicenseLinkAction(this));

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem checkForUpdates = new ActionMenuItem(menu, SWT.PUSH);
        checkForUpdates.setText("Check for &Updates...");
        checkForUpdates.addSelectionListener(new CheckForUpdatesAction(this, checkForUpdates));
    }

    /**
     * Enables the entries that need a connection selected in the tree.
     */
    void updateActions(boolean connectionSelected) {
        if (disconnectItem != null && !disconnectItem.isDisposed()) {
            disconnectItem.setEnabled(connectionSelected);
        }
        if (refreshItem != null && !refreshItem.isDisposed()) {
            refreshItem.setEnabled(connectionSelected);
        }
    }
}
