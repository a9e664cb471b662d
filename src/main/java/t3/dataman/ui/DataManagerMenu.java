/*
 * Builds the menu bar of one shell, with File, Edit, Connection, Tools and Help menus, and sets it
 * as that shell's bar in the constructor. Most items get listener objects that hold this menu, the
 * main window's content or the application context; a few run lambdas against the same objects.
 * The Edit and Connection menus hand their items to menu listeners, and the three connection items
 * are kept in fields so those listeners can reach them. updateActions() lets the application
 * enable or disable Disconnect and Refresh on this bar. The static helpers enable or disable a
 * whole menu while keeping chosen items as they are.
 */
package t3.dataman.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.ActionMenuItem;

/**
 * The menu bar of a window of the application. The main window has one, and so has every shell
 * that the tab folder opens for a detached tab; {@link #control} is the shell the bar belongs to.
 */
public class DataManagerMenu {

    /**
     * The application context, shared by every bar. Its shell identifies the main window in
     * isActive(), and it supplies the content, query tabs and tools that the items act on.
     */
    final AppContext appWindow;
    /**
     * The shell that owns this bar and is the parent of all its drop-down menus.
     */
    final Shell control;

    /**
     * The three items of the connection menu. They are rebuilt as submenus or push items, and
     * {@link #multiMode} records which: null before the first build, true for submenus, false for
     * push items.
     */
    ActionMenuItem firstItem;
    /**
     * Package-private, with firstItem and thirdItem, so ConnectionMenuShownListener, which
     * receives this object, can rebuild them.
     */
    ActionMenuItem secondItem;
    ActionMenuItem thirdItem;
    Boolean multiMode = null;

    /**
     * Created and installed on the shell in the constructor; addMenu hangs every menu header from
     * it.
     */
    private final Menu menuBar;
    private MenuItem disconnectItem;
    private ActionMenuItem refreshItem;

    /**
     * Each create call adds one header to the bar, so their order here is the order of the menus
     * from left to right.
     */
    DataManagerMenu(AppContext appWindow, Shell control) {
        this.appWindow = appWindow;
        this.control = control;
        this.menuBar = new Menu(control, SWT.BAR);
        control.setMenuBar(menuBar);
        createFileMenu();
        createEditMenu();
        createConnectionMenu();
        createToolsMenu();
        createHelpMenu();
    }

    /** True for the menu bar of the main window, the one that holds the connection tree. */
    boolean isActive() {
        // A disposed shell gives false. A detached tab's shell is never the context's shell, so
        // its bar also gives false.
        return !control.isDisposed() && control == appWindow.getShell();
    }

    public Menu getMenuBar() {
        return menuBar;
    }

    /**
     * The header is a cascade item on the bar, and the drop-down it opens is parented to the same
     * shell; the "&" marks the mnemonic letter.
     */
    private Menu addMenu(String text) {
        MenuItem header = new MenuItem(menuBar, SWT.CASCADE);
        header.setText(text);
        Menu menu = new Menu(control, SWT.DROP_DOWN);
        header.setMenu(menu);
        return menu;
    }

    private void createFileMenu() {
        // The content is fetched once, so the listeners below keep the content that existed when
        // this bar was built.
        DataManagerWindow window = appWindow.getDataManagerWindow();
        Menu menu = addMenu("&File");

        ActionMenuItem connectItem = new ActionMenuItem(menu, SWT.PUSH);
        connectItem.setText("&Connect...");
        // SWT.MOD1 is Ctrl on Windows and Linux and Command on macOS.
        connectItem.setShortcut(SWT.MOD1 + 'N', true);
        connectItem.addSelectionListener(new ConnectMenuListener(window));

        disconnectItem = new ActionMenuItem(menu, SWT.PUSH);
        disconnectItem.setText("&Disconnect");
        disconnectItem.addSelectionListener(new DisconnectMenuListener(window));

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem importItem = new ActionMenuItem(menu, SWT.PUSH);
        importItem.setText("&Import...");
        importItem.addSelectionListener(new ImportMenuListener(window));

        ActionMenuItem exportItem = new ActionMenuItem(menu, SWT.PUSH);
        exportItem.setText("Ex&port...");
        exportItem.addSelectionListener(new ExportMenuListener(window));

        ActionMenuItem pasteItem = new ActionMenuItem(menu, SWT.PUSH);
        pasteItem.setText("Paste &Documents");
        pasteItem.addSelectionListener(new PasteMenuListener(window));

        ActionMenuItem saveItem = new ActionMenuItem(menu, SWT.PUSH);
        saveItem.setText("&Save");
        saveItem.addSelectionListener(new SaveListener(window));

        new MenuItem(menu, SWT.SEPARATOR);

        refreshItem = new ActionMenuItem(menu, SWT.PUSH);
        refreshItem.setText("&Refresh Selected Item");
        // Unlike the items around it, this listener is given the application context rather than
        // the window content.
        refreshItem.addSelectionListener(new RefreshActionListener(appWindow));

        ActionMenuItem preferencesItem = new ActionMenuItem(menu, SWT.PUSH);
        preferencesItem.setText("&Preferences...");
        preferencesItem.addSelectionListener(new PropertiesActionListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem clearRecentItem = new ActionMenuItem(menu, SWT.PUSH);
        clearRecentItem.setText("Clear Recent &Connections");
        clearRecentItem.addSelectionListener(new ClearRecentListener(appWindow));

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem exitItem = new ActionMenuItem(menu, SWT.PUSH);
        exitItem.setText("E&xit");
        exitItem.addSelectionListener(new CloseWindowAction(this));
    }

    private void createEditMenu() {
        Menu menu = addMenu("&Edit");

        ActionMenuItem copyItem = new ActionMenuItem(menu, SWT.PUSH);
        copyItem.setText("&Copy");
        copyItem.addSelectionListener(new CopyActionListener(this));

        ActionMenuItem copyFieldNameItem = new ActionMenuItem(menu, SWT.PUSH);
        copyFieldNameItem.setText("Copy Field &Name");
        copyFieldNameItem.addSelectionListener(new CopyFieldNameActionListener(this));

        ActionMenuItem copyFieldItem = new ActionMenuItem(menu, SWT.PUSH);
        copyFieldItem.setText("Copy &Field");
        copyFieldItem.addSelectionListener(new CopyFieldActionListener(this));

        ActionMenuItem copyValueItem = new ActionMenuItem(menu, SWT.PUSH);
        copyValueItem.setText("Copy &Value");
        copyValueItem.addSelectionListener(new CopyValueActionListener(this));

        ActionMenuItem copyDocumentItem = new ActionMenuItem(menu, SWT.PUSH);
        copyDocumentItem.setText("Copy &Document");
        // The query tab is looked up for this bar's own shell, so in a detached window the copy
        // works on that window's tab; with no query tab nothing happens.
        copyDocumentItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            AbstractQueryTab queryTab = appWindow.getQueryTab(control);
            if (queryTab != null) {
                queryTab.copyDocuments();
            }
        }));

        ActionMenuItem pasteItem = new ActionMenuItem(menu, SWT.PUSH);
        pasteItem.setText("&Paste");
        pasteItem.addSelectionListener(new PasteActionListener(this));

        ActionMenuItem selectAllItem = new ActionMenuItem(menu, SWT.PUSH);
        selectAllItem.setText("Select &All");
        selectAllItem.addSelectionListener(new SelectAllActionListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem toggleItem = new ActionMenuItem(menu, SWT.PUSH);
        toggleItem.setText("Show/Hide Connection &Tree");
        toggleItem.addSelectionListener(new ToggleActionListener(this));

        // The listener gets the menu with the toggle item and the six copy and paste items, so it
        // can set their states as the menu opens.
        menu.addMenuListener(new EditMenuShownListener(this, menu, toggleItem, copyItem, copyFieldNameItem, copyFieldItem,
                copyValueItem, copyDocumentItem, pasteItem));
    }

    /**
     * The connection menu: what the selected server's connection offers, with a submenu of its
     * servers where it has more than one group of them.
     */
    private void createConnectionMenu() {
        DataManagerWindow window = appWindow.getDataManagerWindow();
        Menu menu = addMenu("&Connection");

        ActionMenuItem copyItem = new ActionMenuItem(menu, SWT.PUSH);
        copyItem.setText("Copy &Name");
        // Copies the names of whatever is selected in the main window's tree, even from a detached
        // window's bar.
        copyItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> window.copySelectedNames()));

        new MenuItem(menu, SWT.SEPARATOR);

        // Built here as plain push items with no selection listener, and multiMode is left null
        // until they are rebuilt.
        firstItem = new ActionMenuItem(menu, SWT.PUSH);
        firstItem.setText("&Open Connection Again");
        secondItem = new ActionMenuItem(menu, SWT.PUSH);
        secondItem.setText("Copy Connection &String");
        thirdItem = new ActionMenuItem(menu, SWT.PUSH);
        thirdItem.setText("Copy Server &Addresses");

        // Receives this bar, so it reaches the three items and multiMode through the
        // package-private fields.
        menu.addMenuListener(new ConnectionMenuShownListener(this, copyItem, menu));
    }

    /** The tools menu: the task list and a new Data Compare &amp; Sync tab. */
    private void createToolsMenu() {
        Menu menu = addMenu("&Tools");

        ActionMenuItem tasksItem = new ActionMenuItem(menu, SWT.PUSH);
        tasksItem.setText("&Tasks...");
        // The task list is always parented to the main window's shell, even when opened from a
        // detached window.
        tasksItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> new app.tasks.ui.TaskListDialog(appWindow.getShell()).open()));

        ActionMenuItem compareItem = new ActionMenuItem(menu, SWT.PUSH);
        compareItem.setText("Data &Compare && Sync...");
        compareItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> appWindow.runTool(app.tasks.ui.ToolType.DCS)));
    }

    private void createHelpMenu() {
        Menu menu = addMenu("&Help");

        ActionMenuItem help = new ActionMenuItem(menu, SWT.PUSH);
        help.setText("&Help");
        help.addSelectionListener(new ShowHelpAction(this));

        ActionMenuItem whatsNew = new ActionMenuItem(menu, SWT.PUSH);
        whatsNew.setText("&What's New");
        whatsNew.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> appWindow.openWhatsNew()));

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

        ActionMenuItem licenseManager = new ActionMenuItem(menu, SWT.PUSH);
        licenseManager.setText("&License Manager...");
        licenseManager.addSelectionListener(SelectionListener.widgetSelectedAdapter(
                e -> t3.common.lic.dialog.LicenseManagementDialog.show(control)));

        ActionMenuItem renewTrial = new ActionMenuItem(menu, SWT.PUSH);
        renewTrial.setText("&Renew Trial...");
        renewTrial.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // refreshLicense runs once open() has returned, so license state is read again after
            // the flow.
            new t3.dataman.license.TrialRenewalFlow(null).open();
            app.utils.AppInfo.refreshLicense();
        }));

        ActionMenuItem nonCommercial = new ActionMenuItem(menu, SWT.PUSH);
        nonCommercial.setText("&Non-Commercial License...");
        nonCommercial.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            new t3.dataman.license.NonCommercialLicenseFlow(t3.common.lic.LicenseIdentity.SETUP_WIZARD).open();
            app.utils.AppInfo.refreshLicense();
        }));

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem checkForUpdates = new ActionMenuItem(menu, SWT.PUSH);
        checkForUpdates.setText("Check for &Updates...");
        // The action receives its own menu item as well as this bar.
        checkForUpdates.addSelectionListener(new CheckForUpdatesAction(this, checkForUpdates));
    }

    /**
     * Enables the entries that need a connection selected in the tree.
     */
    void updateActions(boolean connectionSelected) {
        // Both items are assigned in createFileMenu and are disposed with the shell; after that a
        // call leaves them alone.
        if (disconnectItem != null && !disconnectItem.isDisposed()) {
            disconnectItem.setEnabled(connectionSelected);
        }
        if (refreshItem != null && !refreshItem.isDisposed()) {
            refreshItem.setEnabled(connectionSelected);
        }
    }

    /**
     * Enables or disables every item of the menu, except the given ones, which keep their state.
     */
    static void setMenuItemsEnabled(Menu menu, boolean enabled, MenuItem... except) {
        // Items are matched with contains, so an empty except list affects every item, and a null
        // entry matches none.
        java.util.List<MenuItem> kept = java.util.Arrays.asList(except);
        for (MenuItem item : menu.getItems()) {
            if (!kept.contains(item)) {
                item.setEnabled(enabled);
            }
        }
    }

    /**
     * Called when the menu is hidden: every item but the given one is disabled again, so that
     * while the menu is closed its shortcuts leave the keys to the focused control.
     */
    static void resetMenuItems(Menu menu, MenuItem kept) {
        // Passing a null item disables every entry of the menu.
        setMenuItemsEnabled(menu, false, kept);
    }
}
