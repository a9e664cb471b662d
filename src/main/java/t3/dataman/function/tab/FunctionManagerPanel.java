/*
 * Lists, opens, saves, renames and removes the stored functions of one database, with names in a
 * list pane and bodies in editor tabs. Most server calls use the repository's async methods behind
 * one command gate. tryBeginCommand refuses a second call while one is running, each success
 * callback calls endCommand first, and handleError closes the gate on failure. List replies carry
 * a date stamp, and updateFunctionList drops any reply older than the one already shown.
 * captureState writes the database, info bar and open tabs, and the state-restoring constructor
 * reads them back.
 */
package t3.dataman.function.tab;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.dataman.ui.AppContext;
import t3.dataman.ui.ContextComposite;
import t3.dataman.ui.DatabaseInfoBar;
import app.utils.DatabaseScoped;
import app.utils.PropertyMap;
import app.utils.Refreshable;
import app.utils.TextUtils;
import t3.utils.connman.Connection3;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.TabFolderHost;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.StateManager;
import t3.utils.state.Stateful;
import t3.utils.storedfunc.FunctionRepositoryApi;
import t3.utils.widgets.FunctionNameValidator;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.SashPane;
import t3.utils.widgets.TabCloseGuard;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.tabs.BaseComposite;
import t3.utils.widgets.tabs.ConnectionComposite;

public final class FunctionManagerPanel extends ConnectionComposite implements DatabaseScoped, Refreshable, TabFolderHost {
    public static final String EDIT_TITLE = "Add / Edit Stored Functions";
    public static final String TITLE = "Stored Functions";
    protected final AppContext appWindow;
    protected final FunctionRepositoryApi dataService;
    protected final String database;
    protected SashPane splitter;
    private DatabaseInfoBar helper;
    /**
     * Stamp of the last applied function list; updateFunctionList compares each reply against it
     * and also synchronizes on this object.
     */
    protected Date lastRefresh;
    /**
     * Names from the last applied list, replaced as a whole by updateFunctionList.
     */
    protected List functionNames;
    /**
     * Shows the names, or a single placeholder line while disabled; every listener checks
     * isEnabled before reading the selection.
     */
    protected org.eclipse.swt.widgets.List functionList;
    protected CTabFolder tabFolder;
    /**
     * Written by setCommandState, so it must exist before any command starts.
     */
    protected Label statusLabel;
    /**
     * Added to every editor tab item so that closing a tab reports a state change, except while
     * the application is shutting down.
     */
    final DisposeListener disposeListener;
    /**
     * The gate read by tryBeginCommand; currentCommand holds the text shown in the status label
     * and in the "In progress" message.
     */
    protected boolean commandInProgress;
    protected String currentCommand;
    protected final FocusListener focusListener;
    protected final SelectionListener removeListener;
    private static final String managerId = "StoredJSManager";

    /**
     * Factory for a panel on a live connection; it runs initialize after construction.
     */
    public static FunctionManagerPanel create(Composite composite, AppContext appContext, Connection3 connection, String str) {
        FunctionManagerPanel functionManagerPanel = new FunctionManagerPanel(composite, appContext, connection, str);
        functionManagerPanel.initialize();
        return functionManagerPanel;
    }

    public FunctionManagerPanel(Composite composite, AppContext appContext, Connection3 connection, String str) {
        super(composite, 0, connection);
        this.lastRefresh = new Date();
        this.functionNames = new ArrayList();
        this.commandInProgress = false;
        this.currentCommand = null;
        this.focusListener = new PanelFocusListener(this);
        this.removeListener = new RemoveButtonListener(this);
        this.appWindow = appContext;
        this.dataService = appContext.getServices().getFunctionRepository();
        this.database = str;
        this.disposeListener = disposeEvent -> {
            if (!appContext.isShuttingDown()) {
                fireStateChanged();
            }
        };
        setLayout(LayoutBuilder.builder().create());
        setLayoutData(GridDataBuilder.fillBoth().grab(true, true).create());
        addFocusListener(this.focusListener);
        // The info bar, toolbar and split pane are added in this order, and buildLayout must run
        // before any command because it creates statusLabel.
        createHelper();
        buildToolBar(this);
        buildLayout();
        endCommand();
    }

    /**
     * Rebuilds a panel from saved state, taking the parent and context from parameters and the
     * database from the state. No connection is passed, so buildLayout skips the first fetch. Tabs
     * are restored first, and once loadStateThen hands over the connection, the info bar gets its
     * host and the list is refreshed on the UI thread.
     */
    FunctionManagerPanel(FunctionPanelState functionPanelState, Parameters parameters) {
        this((Composite) parameters.get("parent"), (AppContext) parameters.get("appWindow"), null, (String) functionPanelState.get("database"));
        restoreTabs(functionPanelState);
        loadStateThen(functionPanelState, connection -> {
            this.helper.setHost(connection.getHost());
            this.helper.layout(true, true);
            getParent().redraw();
            runOnUiThread(this::refresh);
        });
    }

    /**
     * A null text becomes empty and a blank text clears the label; otherwise the text is padded,
     * e.g. "Loading foo" shows as " Loading foo...  ". The parent is laid out again so the label's
     * new width takes effect.
     */
    protected void setCommandState(boolean z, String str) {
        this.commandInProgress = z;
        this.currentCommand = Strings.nullToEmpty(str);
        Logger.debug("commandInProgress = " + this.commandInProgress + " (" + this.currentCommand + ")");
        if (TextUtils.isBlank(this.currentCommand)) {
            this.statusLabel.setText("");
        } else {
            this.statusLabel.setText(" " + this.currentCommand + "...  ");
        }
        this.statusLabel.getParent().layout();
    }

    protected void beginCommand(String str) {
        setCommandState(true, str);
    }

    protected void endCommand() {
        setCommandState(false, "");
    }

    // Returns true (after telling the user) when another command is still running.
    protected boolean tryBeginCommand(String str) {
        if (this.commandInProgress) {
            DialogUtils.openInformation(getShell(), "In progress", "Another operation (" + this.currentCommand + ") is still in progress");
            return true;
        }
        beginCommand(str);
        return false;
    }

    public void promptRename(String str) {
        // The JFace dialog checks the typed name with the validator as it changes, and 0 is its OK
        // result. The rename runs only when the confirmed name differs from the old one.
        InputDialog inputDialog = new InputDialog(getShell(), "Rename function", "Rename " + str + " to...", str, new FunctionNameValidator());
        inputDialog.setBlockOnOpen(true);
        if (inputDialog.open() == 0) {
            String value = inputDialog.getValue();
            if (!str.equals(value)) {
                renameFunction(str, value);
            }
        }
    }

    public void renameFunction(String str, String str2) {
        if (tryBeginCommand("Renaming " + str + " to " + str2)) {
            return;
        }
        // The overwrite question goes to the repository as a supplier. Each callback calls
        // endCommand first, because reloadFunctionList would otherwise find the gate closed and
        // show the in-progress message instead of fetching.
        this.dataService.renameFunctionAsync(getConnection(), this.database, str, str2, confirmOverwrite("Rename function"), bool -> {
            endCommand();
            reloadFunctionList();
            // On a true result, editors whose stored name is the old name are marked new; a false
            // result leaves the editors as they are.
            if (bool.booleanValue()) {
                DialogUtils.openDialogOnce(getShell(), "Rename function", String.format("Function %s has been renamed to %s", str, str2), 2, "StoredJSManager.asyncRenameFunction.success_dialog", new String[]{"OK"}, 0, -1);
                openFunctionEditors().stream().filter(functionTab -> {
                    return str.equals(functionTab.functionName);
                }).forEach((v0) -> {
                    v0.markAsNew();
                });
            }
        }, this::handleError);
    }

    // Asks on the UI thread whether an existing function may be overwritten.
    protected Supplier confirmOverwrite(String str) {
        // syncExec runs the dialog on the UI thread and waits for it, so the supplier can be
        // called from any thread. The one-element list carries the answer out of the lambda, and
        // only a result of 0 counts as Overwrite. If no answer was recorded, the supplier returns
        // true.
        return () -> {
            ArrayList arrayList = new ArrayList(1);
            Display.getDefault().syncExec(() -> {
                arrayList.add(Boolean.valueOf(DialogUtils.openDialog(getShell(), str, String.format("A function with this name already exists in this database.%n%nDo you want to overwrite?", new Object[0]), 5, new String[]{"Overwrite", "Cancel"}, 0) == 0));
            });
            return arrayList.isEmpty() || ((Boolean) arrayList.get(0)).booleanValue();
        };
    }

    @Override
    public void refresh() {
        reloadFunctionList();
    }

    public void reloadFunctionList() {
        if (tryBeginCommand("Fetching function list")) {
            return;
        }
        // The callback gets the names and a date stamp, which updateFunctionList compares with
        // lastRefresh.
        this.dataService.listFunctionsAsync(getConnection(), this.database, (list, date) -> {
            endCommand();
            updateFunctionList(list, date);
        }, this::handleError);
    }

    /**
     * Collects the undisposed FunctionTab controls in tab order; items that hold other composites
     * are skipped.
     */
    protected List<FunctionTab> openFunctionEditors() {
        List<FunctionTab> arrayList = new ArrayList<>();
        CTabItem[] items = this.tabFolder.getItems();
        int length = items.length;
        for (int i = 0; i < length; i++) {
            Control control = items[i].getControl();
            if (control instanceof FunctionTab) {
                if (!control.isDisposed()) {
                    arrayList.add((FunctionTab) control);
                }
            }
        }
        return arrayList;
    }

    /**
     * An editor already open on the name is only brought to the front; otherwise loadFunction
     * fetches the body and creates a new tab.
     */
    public void openFunction(String str) {
        if (str != null) {
            for (FunctionTab functionTab : openFunctionEditors()) {
                if (str.equals(functionTab.functionName)) {
                    this.tabFolder.setSelection(functionTab.tabItem);
                    return;
                }
            }
        }
        loadFunction(str);
    }

    public void loadFunction(String str) {
        if (tryBeginCommand("Loading " + str)) {
            return;
        }
        this.dataService.loadFunctionAsync(getConnection(), this.database, str, str2 -> {
            endCommand();
            FunctionTab functionTab = FunctionTab.create(this, this.tabFolder, str, str2);
            // The new item gets disposeListener so that closing it later reports a state change.
            functionTab.tabItem.addDisposeListener(this.disposeListener);
            this.tabFolder.setSelection(functionTab.tabItem);
            fireStateChanged();
        }, this::handleError);
    }

    public void openFunctions(List list) {
        if (tryBeginCommand("Loading " + list.size() + " functions")) {
            return;
        }
        // Names that already have an editor are removed from a copy of the request, so only the
        // rest are fetched. For example, asking for a, b and c while b is open fetches a and c. If
        // nothing is left, the gate closes at once.
        ArrayList arrayList = new ArrayList(list);
        Iterator<FunctionTab> it = openFunctionEditors().iterator();
        while (it.hasNext()) {
            FunctionTab next = it.next();
            this.tabFolder.setSelection(next.tabItem);
            arrayList.remove(next.functionName);
        }
        if (arrayList.isEmpty()) {
            endCommand();
        } else {
            // Each returned name gets its own tab and is struck from the pending copy, and the
            // last tab created is selected. Any name the map lacks triggers one error message;
            // with an empty map no tab is selected and every requested name counts as missing.
            this.dataService.loadFunctionsAsync(getConnection(), this.database, arrayList, map -> {
                endCommand();
                FunctionTab functionTab = null;
                Iterator it2 = map.keySet().iterator();
                while (it2.hasNext()) {
                    String str = (String) it2.next();
                    functionTab = FunctionTab.create(this, this.tabFolder, str, (String) map.get(str));
                    functionTab.tabItem.addDisposeListener(this.disposeListener);
                    arrayList.remove(str);
                    fireStateChanged();
                }
                if (functionTab != null) {
                    this.tabFolder.setSelection(functionTab.tabItem);
                }
                if (!arrayList.isEmpty()) {
                    showErrorMessage("Could not load some of the functions", null);
                }
            }, this::handleError);
        }
    }

    public void removeFunction(String str) {
        // The confirmation is asked before the gate is checked. After removal the list is
        // reloaded, and editors still open on the name are marked new rather than disposed.
        if (confirmRemoval(str)) {
            if (tryBeginCommand("Removing " + str)) {
                return;
            }
            this.dataService.removeFunctionAsync(getConnection(), this.database, str, () -> {
                endCommand();
                reloadFunctionList();
                String format = String.format("The following function has been removed from the database:%n%n%s", str);
                DialogUtils.openDialogOnce(getShell(), "Remove function", format, 2, "StoredJSManager_single_func_remove_success", new String[]{"OK"}, 0, -1);
                closeEditorsFor(Arrays.asList(str));
            }, this::handleError);
        }
    }

    /**
     * Marks each FunctionTab whose stored name is in the list as new; the tab items themselves
     * stay in the folder.
     */
    protected void closeEditorsFor(List list) {
        CTabItem[] items = this.tabFolder.getItems();
        int length = items.length;
        for (int i = 0; i < length; i++) {
            Control control = items[i].getControl();
            if (control instanceof FunctionTab) {
                FunctionTab functionTab = (FunctionTab) control;
                if (list.contains(functionTab.functionName)) {
                    functionTab.markAsNew();
                }
            }
        }
    }

    public void removeFunctions(List list) {
        // The names are joined with newlines, with 20 passed to TextUtils.join. Above 20 names, a
        // "..." line and the total are appended, e.g. 35 names end with "(35 total)". The same
        // text is reused in the success dialog.
        StringBuilder sb = new StringBuilder(TextUtils.join("\n", list, 20));
        if (list.size() > 20) {
            sb.append("\n...\n(" + list.size() + " total)");
        }
        if (confirmRemoval(sb.toString())) {
            if (tryBeginCommand("Removing multiple functions")) {
                return;
            }
            this.dataService.removeFunctionsAsync(getConnection(), this.database, list, () -> {
                endCommand();
                reloadFunctionList();
                closeEditorsFor(list);
                String str = "The following functions were successfully removed from the database:\n\n" + sb.toString();
                DialogUtils.openDialogOnce(getShell(), "Remove functions", str, 2, "StoredJSManager_multi_func_remove_info", new String[]{"OK"}, 0, -1);
            }, this::handleError);
        }
    }

    /**
     * The first pane holds the function list, and the second holds the tab folder above the status
     * line. Weights 25 and 85 give the list 25 of 110 parts, about 23% of the width. The first
     * fetch starts only when a connection exists.
     */
    protected void buildLayout() {
        this.splitter = new SashPane(this, 256);
        this.splitter.setLayout(LayoutBuilder.builder().numColumns(2).create());
        this.splitter.setLayoutData(GridDataBuilder.fillBoth().grab(true, true).create());
        buildFunctionList(this.splitter);
        Composite composite = new Composite(this.splitter, 0);
        composite.setLayout(LayoutBuilder.builder().create());
        composite.setLayoutData(GridDataBuilder.fillBoth().grab(true, true).create());
        buildTabFolder(composite);
        Composite statusComposite = TabFolderUtils.createComposite(composite, 1);
        this.statusLabel = new Label(statusComposite, 0);
        this.statusLabel.setLayoutData(GridDataBuilder.builder().align(16384, 16777216).grab(true, false).create());
        this.statusLabel.setText(" ");
        this.splitter.setWeights(new int[]{25, 85});
        if (getConnection() != null) {
            reloadFunctionList();
        }
    }

    protected void buildTabFolder(Composite composite) {
        this.tabFolder = new CTabFolder(composite, 2048);
        this.tabFolder.setLayoutData(GridDataBuilder.fillBoth().grab(true, true).create());
        this.tabFolder.addFocusListener(this.focusListener);
        // TabChangeListener reports a state change on each tab switch, and TabCloseGuard is
        // registered as the folder's close listener.
        this.tabFolder.addSelectionListener(new TabChangeListener(this));
        this.tabFolder.addCTabFolder2Listener(new TabCloseGuard());
    }

    @Override
    public boolean confirmDiscard() {
        CTabItem[] items = this.tabFolder.getItems();
        int length = items.length;
        for (int i = 0; i < length; i++) {
            Control control = items[i].getControl();
            if (control instanceof FunctionTab) {
                if (!control.isDisposed() && !((FunctionTab) control).confirmDiscard()) {
                    return false;
                }
            }
        }
        return true;
    }

    protected void buildFunctionList(Composite composite) {
        Composite composite2 = new Composite(composite, 0);
        composite2.setLayout(LayoutBuilder.builder().create());
        composite2.setLayoutData(GridDataBuilder.fillBoth().grab(true, true).create());
        // The list starts disabled with a "Loading..." line, which the listeners ignore because
        // they check isEnabled.
        this.functionList = new org.eclipse.swt.widgets.List(composite2, 2818);
        this.functionList.addMouseListener(new ListDoubleClickListener(this));
        this.functionList.setLayoutData(GridDataBuilder.fillBoth().grab(true, true).create());
        this.functionList.addFocusListener(this.focusListener);
        this.functionList.setEnabled(false);
        this.functionList.add("Loading...");
        Menu menu = new Menu(this.functionList);
        MenuItem menuItem = new MenuItem(menu, 0);
        menuItem.setText("Edit selected function(s)");
        menuItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/edit_gt.png"));
        // The context menu reuses EditButtonListener and the shared removeListener, so removal
        // behaves the same from the menu and the toolbar.
        menuItem.addSelectionListener(new EditButtonListener(this));
        MenuItem menuItem2 = new MenuItem(menu, 0);
        menuItem2.setText("Remove selected function(s)");
        menuItem2.setImage(ImageLoader.getImage("/t3/utils/fi/16x16/minus.png"));
        menuItem2.addSelectionListener(this.removeListener);
        MenuItem menuItem3 = new MenuItem(menu, 0);
        menuItem3.setText("Rename selected function");
        menuItem3.setImage(ImageLoader.getImage("/t3/utils/blank-16x16.png"));
        menuItem3.addSelectionListener(new RenameButtonListener(this));
        this.functionList.setMenu(menu);
    }

    /**
     * Replies stamped earlier than lastRefresh are dropped, and equal or later ones are applied; a
     * reply stamped t1 is ignored once one stamped t2 after t1 has been shown. A disposed list is
     * left alone. Open editors whose name is missing from the new list are marked new.
     */
    protected void updateFunctionList(List list, Date date) {
        synchronized (this.lastRefresh) {
            if (date.compareTo(this.lastRefresh) >= 0) {
                if (!this.functionList.isDisposed()) {
                    this.functionNames = list;
                    this.functionList.removeAll();
                    list.forEach((Consumer<String>) this.functionList::add);
                    openFunctionEditors().stream().filter(functionTab -> {
                        return !list.contains(functionTab.getFunctionName());
                    }).forEach(functionTab2 -> {
                        functionTab2.markAsNew();
                    });
                    this.lastRefresh = date;
                    // An empty list shows the add hint and stays disabled, so the hint is never
                    // treated as a function name.
                    if (list.isEmpty()) {
                        this.functionList.add("Click (+) to add a function.");
                    } else {
                        this.functionList.setToolTipText(String.format("Functions stored in this database.%nDouble-click on a function name to open it.", new Object[0]));
                    }
                    this.functionList.setEnabled(!list.isEmpty());
                }
            }
        }
    }

    /**
     * The info bar shows host, database and the system.js collection. With no connection, the
     * restoring constructor sets the host later.
     */
    protected void createHelper() {
        this.helper = DatabaseInfoBar.createCollection(this);
        if (getConnection() != null) {
            this.helper.setHost(getConnection().getHost());
        }
        this.helper.setDatabase(this.database);
        this.helper.setCollection("system.js");
    }

    /**
     * The items are, in order: add (a new blank editor), remove (shared with the context menu), a
     * separator, and refresh.
     */
    protected void buildToolBar(Composite composite) {
        ToolBar toolBar = new ToolBar(composite, 0);
        toolBar.setLayoutData(GridDataBuilder.fillBoth().grab(true, false).create());
        toolBar.addFocusListener(this.focusListener);
        ToolItem toolItem = new ToolItem(toolBar, 8);
        toolItem.setImage(ImageLoader.getImage("/t3/utils/fi/16x16/plus.png"));
        toolItem.setToolTipText("Add a new function to the collection");
        toolItem.addSelectionListener(new NewTabListener(this));
        ToolItem toolItem2 = new ToolItem(toolBar, 8);
        toolItem2.setImage(ImageLoader.getImage("/t3/utils/fi/16x16/minus.png"));
        toolItem2.setToolTipText("Remove selected functions from the database");
        toolItem2.addSelectionListener(this.removeListener);
        new ToolItem(toolBar, 2);
        ToolItem toolItem3 = new ToolItem(toolBar, 8);
        toolItem3.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_refresh.png"));
        toolItem3.setToolTipText("Refresh the list of functions from the database");
        toolItem3.addSelectionListener(new RefreshButtonListener(this));
    }

    protected boolean confirmRemoval(String str) {
        String format = String.format("Are you sure you want to remove the following function(s)?%n%n%s", str);
        // Only a result of 0 from the two-button dialog counts as consent to remove.
        return DialogUtils.openDialog(getShell(), "Remove function(s)", format, 5, new String[]{"Remove", "Cancel"}, 0) == 0;
    }

    /**
     * Reloads a tab's body from the database; a tab with no stored name is left alone. On success
     * the list is refreshed, and the tab's reported name is reset to its stored name. On failure
     * the error is shown and the tab is marked new.
     */
    public void loadEditorContent(FunctionTab functionTab) {
        if (functionTab.functionName != null) {
            if (tryBeginCommand("Loading function " + functionTab.functionName)) {
                return;
            }
            this.dataService.loadFunctionAsync(getConnection(), this.database, functionTab.functionName, str -> {
                endCommand();
                reloadFunctionList();
                functionTab.setBody(str);
                functionTab.setFunctionName(functionTab.functionName);
                functionTab.setUnsaved(false);
                functionTab.updateTitle();
                functionTab.fireStateChanged();
            }, th -> {
                handleError(th);
                functionTab.markAsNew();
            });
        }
    }

    public void deleteEditor(FunctionTab functionTab) {
        // Needs a stored name and a confirmation before the gate is checked. After removal the tab
        // is marked unsaved and disposed, and any other editor on the same name is marked new.
        if (functionTab.functionName == null || !confirmRemoval(functionTab.functionName)) {
            return;
        }
        if (tryBeginCommand("Removing " + functionTab.functionName)) {
            return;
        }
        this.dataService.removeFunctionAsync(getConnection(), this.database, functionTab.functionName, () -> {
            endCommand();
            functionTab.setUnsaved(true);
            reloadFunctionList();
            DialogUtils.openDialogOnce(getShell(), "Success", String.format("The following function has been successfully removed from the database:%n%n%s", functionTab.functionName), 2, getClass() + "success_delete", new String[]{"OK"}, 0, -1);
            functionTab.tabItem.dispose();
            closeEditorsFor(Arrays.asList(functionTab.functionName));
        }, this::handleError);
    }

    public void saveEditor(FunctionTab functionTab) {
        Supplier supplier;
        String functionName = functionTab.getFunctionName();
        // z is true when the reported name differs from the stored one, which includes a new tab
        // whose stored name is null; only then is the overwrite question supplied. For example, a
        // new tab named foo shows "Saving foo", while stored bar renamed to foo shows "Saving bar
        // as foo".
        boolean z = !functionName.equals(functionTab.functionName);
        String isValid = new FunctionNameValidator().isValid(functionName);
        if (isValid != null) {
            showErrorMessage(isValid, null);
            return;
        }
        if (tryBeginCommand(z && functionTab.functionName != null ? "Saving " + functionTab.functionName + " as " + functionName : "Saving " + functionName)) {
            return;
        }
        if (z) {
            supplier = confirmOverwrite("Save function");
        } else {
            supplier = null;
        }
        String body = functionTab.getBody();
        // A null body closes the gate again without saving; otherwise the panel would stay busy.
        if (body != null) {
            this.dataService.saveFunctionAsync(getConnection(), this.database, functionName, body, supplier, bool -> {
                endCommand();
                reloadFunctionList();
                // Other editors that report the same name are marked unsaved, since the stored
                // body is now this tab's.
                openFunctionEditors().stream().filter(functionTab2 -> {
                    return functionTab2.getFunctionName().equals(functionName) && !functionTab2.equals(functionTab);
                }).forEach(functionTab3 -> {
                    functionTab3.setUnsaved(true);
                    functionTab3.fireStateChanged();
                });
                // A false result or a disposed panel leaves the tab unchanged. The second
                // refreshDetails argument is true for bodies over 5000 characters.
                if (bool.booleanValue() && !isDisposed()) {
                    functionTab.functionName = functionName;
                    functionTab.setUnsaved(false);
                    functionTab.refreshDetails(body, body.length() > 5000);
                    functionTab.removeItem.setEnabled(true);
                    functionTab.reloadItem.setEnabled(true);
                    functionTab.fireStateChanged();
                    String format = String.format("The following function has been successfully saved to database:%n%n%s", functionTab.functionName);
                    DialogUtils.openDialogOnce(getShell(), "Save", format, 2, getClass() + "save_success", new String[]{"OK"}, 0, -1);
                }
            }, this::handleError);
        } else {
            endCommand();
        }
    }

    /**
     * Synchronous save that returns whether it succeeded. It does not use the command gate, so it
     * can run while an async command is pending. Only IllegalArgumentException from the repository
     * is caught and shown; other exceptions propagate to the caller.
     */
    public boolean trySaveEditor(FunctionTab functionTab) {
        Supplier supplier;
        String functionName = functionTab.getFunctionName();
        boolean z = !functionName.equals(functionTab.functionName);
        String isValid = new FunctionNameValidator().isValid(functionName);
        if (isValid != null) {
            showErrorMessage(isValid, null);
            return false;
        }
        if (z) {
            supplier = confirmOverwrite("Save function");
        } else {
            supplier = null;
        }
        String body = functionTab.getBody();
        if (body == null) {
            return false;
        }
        boolean saved;
        try {
            saved = this.dataService.saveFunction(getConnection(), this.database, functionName, body, supplier);
        } catch (IllegalArgumentException e) {
            showThrowable(e);
            return false;
        }
        if (saved) {
            functionTab.functionName = functionName;
            functionTab.setUnsaved(false);
            functionTab.refreshDetails(body, body.length() > 5000);
            functionTab.removeItem.setEnabled(true);
            functionTab.reloadItem.setEnabled(true);
            functionTab.fireStateChanged();
            String format = String.format("The following function has been successfully saved to database:%n%n%s", functionTab.functionName);
            DialogUtils.openDialogOnce(getShell(), "Save", format, 2, getClass() + "save_success", new String[]{"OK"}, 0, -1);
        }
        return saved;
    }

    protected void showError(String str) {
        showErrorMessage(str, null);
    }

    protected void showThrowable(Throwable th) {
        DialogUtils.openError(getShell(), "JS Function Error", "", th);
    }

    protected void showErrorMessage(String str, Throwable th) {
        DialogUtils.openError(getShell(), "JS Function Error", str, th);
    }

    /**
     * Used as the error path of every async call here; it shows the error and closes the command
     * gate.
     */
    protected void handleError(Throwable th) {
        showThrowable(th);
        endCommand();
    }

    @Override
    public String getDatabase() {
        return this.database;
    }

    @Override
    public String getLabel() {
        return this.dataService.getDisplayName();
    }

    protected void activateAppWindow() {
        this.appWindow.activateWindow(getShell());
    }

    @Override
    public CTabFolder getTabFolder() {
        return this.tabFolder;
    }

    /**
     * Writes the info bar, the database name, the base state from writeState, and the open tabs.
     * The state-restoring constructor reads back "database" and "tabs".
     */
    public final FunctionPanelState captureState() {
        FunctionPanelState functionPanelState = new FunctionPanelState();
        saveHelperState(functionPanelState);
        functionPanelState.set("database", this.database);
        writeState(functionPanelState);
        saveTabs(functionPanelState);
        return functionPanelState;
    }

    /**
     * Only tabs whose control is a BaseComposite are saved. Each entry adds "text" (the reported
     * function name for editors, the item text otherwise) and "selected", which is true only for
     * the folder's current selection.
     */
    private void saveTabs(FunctionPanelState functionPanelState) {
        ArrayList arrayList = new ArrayList();
        CTabItem[] items = this.tabFolder.getItems();
        int length = items.length;
        for (int i = 0; i < length; i++) {
            CTabItem cTabItem = items[i];
            Control control = cTabItem.getControl();
            if (!(control instanceof BaseComposite)) {
                continue;
            }
            Map tabState = ((BaseComposite) control).toStateMap(functionPanelState);
            tabState.put("text", control instanceof FunctionTab ? ((FunctionTab) control).getFunctionName() : cTabItem.getText());
            tabState.put("selected", Boolean.valueOf(this.tabFolder.getSelection() == cTabItem));
            arrayList.add(tabState);
        }
        functionPanelState.set("tabs", arrayList);
    }

    /**
     * Creates one empty tab item per saved entry, in saved order, and leaves filling each item to
     * restoreTab.
     */
    private void restoreTabs(FunctionPanelState functionPanelState) {
        for (Map map : (List<Map>) functionPanelState.get("tabs")) {
            PropertyMap propertyMap = new PropertyMap(map);
            CTabItem tabItem = TabFolderUtils.createTabItem(this.tabFolder, 0);
            tabItem.addDisposeListener(this.disposeListener);
            restoreTab(tabItem, propertyMap);
        }
    }

    protected void restoreTab(CTabItem cTabItem, PropertyMap propertyMap) {
        CTabFolder parent = cTabItem.getParent();
        cTabItem.setShowClose(true);
        // The control is built later through runAsync. The saved "id" looks up the tab's State,
        // and Stateful.instantiate rebuilds the composite from owner, parent, item and text. A
        // ContextComposite is used when that yields null, and the item saved as selected is
        // selected again.
        runAsync(() -> {
            State state = StateManager.instance.getState((String) propertyMap.get("id"));
            Parameters parameters = new Parameters("owner", this, "parent", parent, "tabItem", cTabItem, "text", propertyMap.get("text"));
            BaseComposite baseComposite = (BaseComposite) Stateful.instantiate(BaseComposite.class, state, parameters);
            if (baseComposite == null) {
                baseComposite = new ContextComposite(parent, state);
            }
            cTabItem.setControl(baseComposite);
            if (((Boolean) propertyMap.get("selected")).booleanValue()) {
                parent.setSelection(cTabItem);
            }
        });
    }

    private void saveHelperState(FunctionPanelState functionPanelState) {
        functionPanelState.attach(this.helper);
    }

}
