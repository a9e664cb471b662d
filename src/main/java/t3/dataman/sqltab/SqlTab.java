/*
 * A composite that edits SQL text against one database of a connection, parses either the single
 * selected statement or the statement at the caret, and then runs it or shows its query plan. The
 * constructor builds a row of connection details with a history menu, a toolbar, and a vertical
 * sash that holds the editor above a results folder with Result, SQL Query, Query Code and Explain
 * tabs. executeQuery and explainQuery both go through getStatementAtSelection, which wraps the
 * parsed Statement in a PendingQuery. runQuery stores its CollectionSource in currentResult, and
 * showResults loads that source into the results view once, either at once or later. The fields
 * modified, updating and scriptPath drive the tab's modified mark through refreshUi, and
 * captureState and the state constructor save and restore the labels, the names and the selected
 * results tab.
 */
package t3.dataman.sqltab;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.mongodb.BasicDBObject;
import com.mongodb.ExplainVerbosity;

import java.io.File;
import java.time.Instant;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.dataman.ui.AppContext;
import t3.dataman.ui.querycode.QueryCodePanel;
import app.utils.CollectionKind;
import app.utils.Platform;
import app.utils.Refreshable;
import app.utils.FocusTraversable;
import app.utils.ScriptDocument;
import app.utils.StringUtils3;
import t3.utils.analytics.Analytics;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.SashPane;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.TextUtils;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.ConnectionComposite;
import t3.utils.query.model.CollectionSource;
import t3.utils.parsing.SqlParseException;
import t3.utils.bson.sql.Identifiers;
import t3.utils.bson.sql.Statement;
import t3.utils.bson.sql.StatementList;
import t3.utils.bson.sql.errors.StatementCountException;
import t3.utils.collectionview.QueryPreviewDialog;
import t3.utils.connman.Connection3;
import app.utils.docsview.ActionRegistry;
import app.utils.docsview.BaseDocsView;
import app.utils.docsview.Exportable;
import app.utils.docsview.LiveCollectionView;
import t3.utils.export.ExportInfo;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.DatabaseTab;
import t3.utils.gui.FocusArea;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.StatefulTab;
import t3.utils.gui.TextActions;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.syntax.EditorLanguage;
import t3.utils.l.editor.SourceEditor;
import t3.utils.explain.view.ExplainView;
import t3.utils.settings.AppSettings;
import t3.utils.state.Parameters;
import t3.utils.state.State;

/**
 * Provides Results grid, sql text, query code and sql explain tabs.
 */
public final class SqlTab extends ConnectionComposite implements ScriptDocument, Refreshable, FocusTraversable, Exportable, DatabaseTab, StatefulTab
{
    /**
     * Kept only so captureState can save it under "style" and the state constructor can pass it
     * back into the main constructor.
     */
    private int style;

    /**
     * Must not be null at construction. It is returned by getDatabase, shown in databaseLabel and
     * saved under "connectionInfo.database".
     */
    String database;
    /**
     * May be null or blank. When it is not blank, the constructor seeds the editor with a select
     * over it, and getLabel returns it.
     */
    private String collection;
    /**
     * Static, so it is shared by every SqlTab. buildHistoryBar reassigns it from
     * AppState.instance() whenever a tab is built, and executeQuery records history into it.
     */
    static AppState appState;
    AppContext appWindow;

    private CTabItem queryCodeTab;
    private QueryCodePanel queryCodePanel;
    private SourceEditor sqlEditor;
    private CTabFolder resultsFolder;
    CTabItem resultsTab;
    private LiveCollectionView resultsView;
    private SourceEditor sqlTextView;
    private CTabItem explainTab;
    ExplainView explainView;

    /**
     * Set by runQuery. While it is null, showResults does nothing.
     */
    private CollectionSource currentResult = null;
    private boolean resultsStale; // Set once the current result has been loaded into the results view

    private Label userLabel;
    private Label connectionLabel;
    private Label databaseLabel;

    /**
     * Stays null until loadScript or setScriptPathValue assigns a path.
     */
    private String scriptPath = null;
    private boolean modified = false;
    /**
     * Set true by the editor's modify listener on every edit and cleared after a load and at the
     * end of the constructor. Together with modified, it decides isUnsaved.
     */
    private boolean updating = false;
    /**
     * Set true by explainQuery and reset by executeQuery, so it tells whether the Explain tab
     * matches the last statement run.
     */
    boolean explained = false;

    /**
     * The query most recently loaded into the results view. showResults compares against it to
     * decide whether to clear the view first.
     */
    private BasicDBObject lastQuery;

    /**
     * Switched by the results folder's Activate and Deactivate listeners and by resetFocus.
     * getResultsFolder and both traversal methods read it to decide whether to act on the results
     * folder.
     */
    FocusArea focusArea = FocusArea.TOP_LEVEL_TAB;

    StyledText sqlText;

    private ToolItem executeItem;
    private ToolItem explainItem;

    private static final String tabType = "SqlTab";

    /**
     * Create an SQL editor using the specified connection and
     * database.
     * 
     * @param parent parent widget
     * @param style SWT style flags
     * @param connection connection to use
     * @param database database name
     * @param collection collection for the default query, may be null
     * @param window application window
     */
    public static SqlTab open(Composite parent, int style, Connection3 connection, String database, String collection, AppContext window)
    {
        // create9 only constructs the tab, and finishCreate must follow before the tab is used;
        // open performs both steps in that order.
        SqlTab tab = create9(parent, style, connection, database, collection, window);
        tab.finishCreate();
        return tab;
    }

    public static SqlTab create9(Composite parent, int style, Connection3 connection, String database, String collection, AppContext window)
    {
        return new SqlTab(parent, style, connection, database, collection, window);
    }

    private SqlTab(Composite parent, int style, Connection3 connection, String database, String collection, AppContext window)
    {
        // The connection may be null, as the state constructor passes. Preconditions throws
        // NullPointerException for a null database or window before any widget is built.
        super(parent, style, connection);
        Preconditions.checkNotNull(database, "database");
        Preconditions.checkNotNull(window, "app window");
        this.style = style;
        this.database = database;
        this.collection = collection;
        this.appWindow = window;

        // Two columns let the toolbar row and the sash row span the full width with span(2, 1).
        setLayout(LayoutBuilder.newGridLayout().columns(2).margins(0, 0).create());

        // Information about the connection
        buildConnectionInfo(this);

        // Toolbar
        buildToolbar(this);

        // Sash between sql text and results view
        Composite parent2 = new Composite(this, SWT.NONE);
        // Grabbing in both directions makes the sash area take all the height left under the info
        // row and toolbar.
        parent2.setLayoutData(GridDataBuilder.newData().grab(true, true).span(2, 1).create());
        parent2.setLayout(LayoutBuilder.newGridLayout().margins(0, 0).create());
        SashPane sash = new SashPane(parent2, SWT.VERTICAL | SWT.SMOOTH);
        sash.setLayoutData(GridDataBuilder.newData().grab(true, true).create());
        sash.setLayout(LayoutBuilder.newGridLayout().margins(0, 0).create());
        sash.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

        // SQL query text
        sqlEditor = new SourceEditor(sash, SWT.BORDER, EditorLanguage.SQL, 6);
        sqlEditor.setLayoutData(GridDataBuilder.newData().grab(true, true).create());
        sqlEditor.addEditorFocusListener(new EditorFocusListener(this));
        registerControl(sqlEditor, "sqlEditor");

        // Parsing, selection checks, caret moves and comment-out all work on this StyledText
        // rather than on the SourceEditor wrapper.
        sqlText = sqlEditor.getViewer().getTextWidget();
        // Any edit sets updating, which makes isUnsaved true and marks the tab modified. The
        // tooltips are refreshed because an edit can remove the selection.
        sqlText.addModifyListener(e -> { setUpdating(true); updateToolTips(); });

        // bindings
        ActionRegistry actions = createEditorKeyBindings();
        // Keys bound in createEditorKeyBindings get doit set to false, so the StyledText does not
        // also apply its default handling, such as inserting a newline for MOD1+Enter or a raw
        // tab.
        sqlText.addVerifyKeyListener(e -> { if (actions.matches(e.keyCode, e.stateMask)) e.doit = false; });
        sqlText.addSelectionListener(new EditorSelectionListener(this));

        // Add default SQL query if collection is specified
        if (! StringUtils.isBlank(collection))
        {
            // Names that are not valid identifiers are wrapped in square brackets. For example,
            // "orders" stays as it is, while "my orders" becomes "[my orders]", giving "select
            // *\nfrom [my orders];\n".
            String table = Identifiers.isValidIdentifier(collection) ? collection : "[" + collection + "]";
            sqlText.setText("select *\nfrom " + table + ";\n");
            // The caret is placed at offset 8, just after "select *", which is inside the seeded
            // statement, so pressing F5 at once runs it through parseAtCursor.
            sqlText.setCaretOffset("select *".length());
        }

        Menu menu = sqlEditor.getContextMenu();
        menu.addMenuListener(new ContextMenuListener(this, menu));

        // Results view
        resultsFolder = createResultsFolder(sash);
        resultsFolder.addSelectionListener(new ResultsTabListener(this));

        // Initialize sizes of folders
        sash.setWeights(new int[] {2, 3});
        // Focus is requested asynchronously, so it happens on the UI thread after the constructor
        // returns.
        getDisplay().asyncExec(sqlEditor::setFocus);
        // The setText above fired the modify listener and set updating, so it is cleared here;
        // otherwise a fresh tab holding only the default query would show as modified.
        setUpdating(false);
    }

    SqlTab(SqlTabState state, Parameters parms)
    {
        // The connection is passed as null, and the labels built from it are overwritten from
        // saved state by restoreConnectionInfo. parms must hold "parent" and "appWindow", and
        // state must hold "style" and a non-null database.
        this((Composite) parms.get("parent"),
             ((Integer) state.get("style")),
             null,
             (String) state.get("connectionInfo.database"),
             (String) state.get("connectionInfo.collection"),
             (AppContext) parms.get("appWindow"));

        restoreConnectionInfo(state);

        // The order matters: labels and names come back first, then finishRestore, then the
        // results tab selection and the sash layout, and finally the saved state loads and the
        // parent is redrawn.
        finishRestore();
        restoreSelectedTab(state);
        restoreLayout(state);
        loadStateThen(state, loaded -> getParent().redraw());
    }

    private void buildConnectionInfo(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutBuilder.newGridLayoutWithPadding().columns(8).margins(2, 5).padding(0, 0, 0, 2).create());
        composite.setLayoutData(GridDataBuilder.newData().grab(true, false).create());

        // User icon
        Label icon1 = new Label(composite, SWT.NONE);
        icon1.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/user.png"));
        // The user icon and label start excluded from the layout. They are included only when
        // getUserName returns a non-empty name, so a connection without a user shows no user
        // section.
        icon1.setLayoutData(GridDataBuilder.newData().indent(0, 2).exclude(true).create());

        // User label
        userLabel = new Label(composite, SWT.NONE);
        userLabel.setLayoutData(GridDataBuilder.newData().indent(0, 2).exclude(true).create());
        String username = getUserName();
        if (!Strings.isNullOrEmpty(username))
        {
            userLabel.setText(username);
            ((GridData)icon1.getLayoutData()).exclude = false;
            ((GridData)userLabel.getLayoutData()).exclude = false;
        }
        TabFolderUtils.fitLabel(userLabel);

        // Server icon
        Label icon2 = new Label(composite, SWT.NONE);
        icon2.setLayoutData(GridDataBuilder.newData().indent(0, 2).create());
        icon2.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database_server.png"));

        // Server label
        int MAX_CONNECTION_PREVIEW_LENGTH = 128;
        connectionLabel = new Label(composite, SWT.NONE);
        connectionLabel.setLayoutData(GridDataBuilder.newData().indent(0, 2).create());
        // Without a connection the string is empty. The full string goes into the tooltip, and the
        // visible text is abbreviated to at most 128 characters.
        String mongoUri = (getConnection() != null) ? getConnection().getConnectionString() : "";
        connectionLabel.setToolTipText(mongoUri);
        mongoUri = StringUtils3.abbreviate(mongoUri, MAX_CONNECTION_PREVIEW_LENGTH);
        connectionLabel.setText(mongoUri);
        TabFolderUtils.fitLabel(connectionLabel);

        // Database icon
        Label icon3 = new Label(composite, SWT.NONE);
        icon3.setLayoutData(GridDataBuilder.newData().indent(0, 2).create());
        icon3.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database.png"));

        // Database label
        databaseLabel = new Label(composite, SWT.NONE);
        databaseLabel.setLayoutData(GridDataBuilder.newData().indent(0, 2).create());
        databaseLabel.setToolTipText(database);
        databaseLabel.setText(StringUtils3.abbreviate(database, MAX_CONNECTION_PREVIEW_LENGTH));
        TabFolderUtils.fitLabel(databaseLabel);
        // The history button lives in this same row. The tab itself is passed on as parentParent
        // for the history listener.
        buildHistoryBar(composite, parent);
    }

    private void buildToolbar(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(GridDataBuilder.newData().grab(true, false).span(2, 1).create());
        composite.setLayout(LayoutBuilder.newGridLayout().columns(6).margins(0, 0).padding(0, 0, 0, 3).create());

        // Main toolbar
        ToolBar toolbar = new ToolBar(composite, SWT.FLAT | SWT.RIGHT);
        toolbar.setLayoutData(GridDataBuilder.newData().align(SWT.BEGINNING, SWT.CENTER).indent(0, Platform.isMac() ? 4 : 2).create());

        // Open button
        ToolItem openButton = new ToolItem(toolbar, SWT.PUSH);
        openButton.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/open.png"));
        openButton.setToolTipText("&Open an SQL script");
        openButton.addSelectionListener(new AllocationLabelProvider(this));

        // Save menu
        Menu openMenu = new Menu(getShell(), SWT.POP_UP);
        // The menu's parent is the shell, not this composite, so it is disposed explicitly when
        // the tab is disposed; otherwise it would remain after the tab closes.
        addDisposeListener(e -> openMenu.dispose());
        ActionMenuItem localOpen = new ActionMenuItem(openMenu, SWT.PUSH);
        localOpen.setText("Save the current SQL script");
        localOpen.addSelectionListener(new AllocationTreeNode(this));
        ActionMenuItem serverOpen = new ActionMenuItem(openMenu, SWT.PUSH);
        serverOpen.setText("Save the current SQL script as...");
        serverOpen.addSelectionListener(new AllocationNode(this));

        // Save button
        ToolItem saveButton = new ToolItem(toolbar, SWT.DROP_DOWN);
        saveButton.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/save.png"));
        saveButton.setToolTipText("Save the current SQL script");
        // A drop-down item, whose listener receives the item, the toolbar and the menu of the two
        // save actions.
        saveButton.addSelectionListener(new ResourceMonitor(this, saveButton, toolbar, openMenu));

        TabFolderUtils.addSeparator(toolbar, 16);

        // Execute button
        executeItem = new ToolItem(toolbar, SWT.PUSH);
        executeItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute_cursor.png"));
        executeItem.setToolTipText("&Execute SQL statement at cursor (F5)");
        // executeItem and explainItem are fields because updateToolTips swaps their images and
        // tooltips whenever the editor gains or loses a selection.
        executeItem.addSelectionListener(new ExecuteAction(this));

        // Explain button
        explainItem = new ToolItem(toolbar, SWT.PUSH);
        explainItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/explain_at_cursor.png"));
        explainItem.setToolTipText("&Explain SQL statement at cursor (F8)");
        explainItem.addSelectionListener(new ExplainAction(this));

        TabFolderUtils.addSeparator(toolbar, 16);

        // Tutorial label
        Link docLabel = new Link(composite, SWT.NONE);
        // On Mac the link gets no horizontal indent and a 4px vertical indent; elsewhere it gets
        // 6px and 2px.
        docLabel.setLayoutData(GridDataBuilder.newData().align(SWT.BEGINNING, SWT.CENTER).indent(Platform.isMac() ? 0 : 6, Platform.isMac() ? 4 : 2).create());
        docLabel.setText("<a>3T SQL Tutorial</a>");
        docLabel.addSelectionListener(new TutorialLinkListener(this));
    }

    private void buildHistoryBar(Composite parent, Composite parentParent) {
        // Grab pointer when sql tab created
        appState = AppState.instance();

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutBuilder.newGridLayout().create());
        composite.setLayoutData(GridDataBuilder.newData().grab(true, false).create());

        Menu menu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(e -> menu.dispose());

        ToolBar toolbar = new ToolBar(composite, SWT.FLAT | SWT.CENTER);
        // Aligned to the end and grabbing extra width, so the history button sits at the right
        // edge of the connection row.
        toolbar.setLayoutData(GridDataBuilder.newCellData().align(SWT.END, SWT.CENTER).indent(0, 4).grab(true, false).create());

        // History button
        ToolItem historyButton = new ToolItem(toolbar, SWT.DROP_DOWN);
        historyButton.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/history.png"));
        historyButton.setToolTipText("Search query history");
        historyButton.addSelectionListener(new HistoryButtonListener(this, historyButton, parentParent, parent, composite, menu));

        TabFolderUtils.addSeparator(toolbar, 16);

        // Menu
        MenuItem search = new MenuItem(menu, SWT.NONE);
        search.setText("Search Query History...");
        search.addSelectionListener(new SearchHistoryListener(this));

        MenuItem clear = new MenuItem(menu, SWT.NONE);
        clear.setText("Clear Query History");
        clear.addSelectionListener(new ClearHistoryListener(this));
    }

    /**
     * Return the CTabFolder containing the explain plan and results
     * while it has focus and contains tabs, otherwise null.
     */
    @Override
    public CTabFolder getResultsFolder()
    {
        // Returns the folder only when focus is in the results area and the folder has at least
        // one tab. With focus at TOP_LEVEL_TAB it returns null even when all four tabs exist.
        return (focusArea == FocusArea.RESULTS_TAB) ? ((resultsFolder.getItemCount() == 0) ? null : resultsFolder) : null;
    }

    final void showLoadError(String message)
    {
        // The message is formatted through StringUtils3 before the preview dialog shows it.
        QueryPreviewDialog.show(getShell(), new LoadErrorContent(this, StringUtils3.formatMessage(message)));
    }

    // Create folder containing the results, source code and explain plan
    private CTabFolder createResultsFolder(Composite parent)
    {
        CTabFolder folder = new CTabFolder(parent, SWT.BORDER);

        // Results view
        resultsTab = TabFolderUtils.createTab(folder, SWT.NONE);
        resultsTab.setText("Result");
        // The results view receives the connection and session id that it later uses in loadQuery,
        // and it has export turned on.
        resultsView = new ResultsTabView(this, folder, appWindow.getServices(), getConnection(), AppSettings.get().getSessionId());
        resultsView.setExportEnabled(true);
        resultsTab.setControl(resultsView);

        // SQL text viewer
        CTabItem sqlTextTab = TabFolderUtils.createTab(folder, SWT.NONE);
        sqlTextTab.setText("SQL Query");
        sqlTextTab.setToolTipText("The SQL query that was executed.");
        // Shows the text that runQuery takes from PendingQuery.getText for the statement last
        // executed.
        sqlTextView = new SourceEditor(folder, SWT.BORDER, EditorLanguage.JAVA_JSON, 10);
        sqlTextTab.setControl(sqlTextView);

        // Query Code Panel
        queryCodeTab = new CTabItem(folder, SWT.NONE);
        queryCodePanel = new QueryCodePanel(folder, SWT.NONE);
        queryCodePanel.setLayout(LayoutBuilder.newGridLayoutWithPadding().columns(1).equalWidth(false).margins(0, 0).spacing(0, 0).padding(0, 0, 0, 0).create());
        queryCodePanel.setLayoutData(GridDataBuilder.newCellData().align(GridData.FILL, GridData.FILL).span(1, 1).grab(true, true).create());
        queryCodePanel.setContentLayoutData(GridDataBuilder.newCellData().align(GridData.FILL, GridData.FILL).span(1, 1).grab(true, true).create());

        // The panel is initialized, its editors are set up and its code is refreshed before it
        // becomes the tab's control. It has no query yet; runQuery later supplies one through
        // setQuery.
        queryCodePanel.initialize();
        queryCodePanel.setupEditors();
        queryCodePanel.refreshCode();
        queryCodeTab.setControl(queryCodePanel);
        queryCodeTab.setText("Query Code");
        queryCodeTab.setToolTipText("The equivalent query code in the selected language.");

        // Explain plan
        explainTab = TabFolderUtils.createTab(folder, SWT.NONE);
        explainTab.setText("Explain");
        explainView = new ExplainView(folder);
        explainTab.setControl(explainView);

        folder.addSelectionListener(new ResultsFolderSelectionListener(this, folder));
        // Result is selected first, so the first runQuery loads results at once instead of
        // deferring them.
        folder.setSelection(resultsTab);
        TabFolderUtils.configure(folder);

        // Add listeners that track whether the results folder or the top level tab is active
        folder.addFocusListener(new FolderFocusListener(this));
        folder.addSelectionListener(new FolderSelectionListener(this));
        // Activating the folder moves focusArea to RESULTS_TAB, and deactivating it moves
        // focusArea back. This is what makes getResultsFolder and the traversal methods act on the
        // folder.
        folder.addListener(SWT.Activate, event -> { if (event.type == SWT.Activate) focusArea = FocusArea.RESULTS_TAB; });
        folder.addListener(SWT.Deactivate, event -> { if (event.type == SWT.Deactivate) focusArea = FocusArea.TOP_LEVEL_TAB; });

        return folder;
    }

    private ActionRegistry createEditorKeyBindings()
    {
        ActionRegistry actions = new ActionRegistry();
        // MOD1+Enter, MOD1 with keypad Enter, and F5 all execute. F8 explains, and MOD1+/ or
        // Shift+MOD1+7 comments lines out.
        actions.shortcut(SWT.MOD1, SWT.CR)
                .bind(this::executeQuery);

        actions.shortcut(SWT.MOD1, SWT.KEYPAD_CR)
                .bind(this::executeQuery);

        actions.key(SWT.F5)
                .bind(this::executeQuery);

        actions.key(SWT.F8)
                .bind(this::explainQuery);

        actions.shortcut(SWT.MOD1, '/')
                .bind(this::commentOut);

        actions.shortcut(SWT.SHIFT | SWT.MOD1, '7')
                .bind(this::commentOut);

        // With a selection, Tab indents the selected lines and Shift+Tab outdents them. Without
        // one, they insert or remove a tab at the caret.
        actions.key(SWT.TAB).
            bind(()-> { if (hasSelection()) TextActions.indentSelection(sqlEditor.getViewer().getTextWidget());  else TextActions.insertTab(sqlEditor.getViewer().getTextWidget()); });

        actions.shortcut(SWT.SHIFT, SWT.TAB).
            bind(()-> { if (hasSelection()) TextActions.outdentSelection(sqlEditor.getViewer().getTextWidget()); else TextActions.removeTab(sqlEditor.getViewer().getTextWidget()); });

        return actions;
    }

    final void commentOut()
    {
        // "--" is the SQL line-comment marker, added in front of the affected lines.
        TextUtils.prefixLines(sqlText, "--");
    }

    /**
     * Execute the current SQL selection
     */
    final void executeQuery()
    {
        PendingQuery query = getStatementAtSelection();

        // A null result means no statement could be parsed, and the parse methods have already
        // shown any error dialog, so this method only logs and stops.
        if (query == null)
        {
            Logger.warn("Selected SQL query is null! Not performing sql operation.");
            return;
        }

        // Record the selected query to history
        appState.record(new HistoryEntry(query.sql, Instant.now()));

        // Execute the query
        runQuery(query);

        // Invalidate code/explain views
        explained = false;
        queryCodePanel.clearCode();

        // When the Explain tab is showing, the new statement is explained as well, so the plan on
        // screen matches the results just run. explainQuery parses the same selection or caret
        // again.
        if (resultsFolder.getSelection() != null && resultsFolder.getSelection().getControl() == explainView)
        {
            explainQuery();
        }
    }

    /**
     * Explain the current SQL selection
     */
    final void explainQuery()
    {
        PendingQuery query = getStatementAtSelection();

        if (query != null) {
            // The plan is produced and the folder switches to the Explain tab. Nothing happens
            // when parsing returned null.
            runExplain(query);
            resultsFolder.setSelection(explainTab);
            explained = true;
        }
    }

    private PendingQuery getStatementAtSelection()
    {
        // Any selected text takes priority over the caret position.
        Statement statement = hasSelection() ? parseSelection() : parseAtCursor();
        return statement != null ? new PendingQuery(this, statement) : null;
    }


    private Statement parseSelection()
    {
        try
        {
            StatementList statements = StatementList.parse(sqlText.getSelectionText());
            // The selection must hold exactly one statement. Selecting "select * from a; select *
            // from b;" yields a size of 2 and throws StatementCountException, which one of the
            // handlers below catches.
            if (statements.size() != 1)
            {
                throw new StatementCountException("Selected text must contain a single SQL query.");
            }

            return statements.get(0);
        }
        catch (SqlParseException se)
        {
            Logger.warn(se);
            DialogUtils.showError(getShell(), "Unable to execute SQL query", "Failed to parse selected text as SQL query", se);
            // The error offset is relative to the selected text, so the selection start is added
            // to it. For example, a selection starting at 40 with error offset 7 puts the caret at
            // 47. Setting the caret clears the selection, hence the tooltip refresh that follows.
            sqlText.setSelection(sqlText.getSelection().x + se.getErrorOffset());
            updateToolTips();
        }
        catch (Throwable e)
        {
            Logger.warn(e);
            DialogUtils.showError(getShell(), "Unable to execute SQL statement", "Failed to parse selected text as SQL query", e);
        }

        return null;
    }

    private Statement parseAtCursor() {
        try {
            StatementList statements = StatementList.parse(sqlText.getText());

            // The whole editor text is parsed, and the caret offset is handed to StatementList.get
            // to pick the statement.
            return statements.get(sqlText.getCaretOffset());
        } catch (SqlParseException se) {
            Logger.warn(se);
            DialogUtils.showError(getShell(), "Unable to execute SQL query", "Failed to parse SQL query at cursor", se);
            // Here the offset needs no adjustment because the parsed text starts at offset 0 of
            // the editor.
            sqlText.setSelection(se.getErrorOffset());
        } catch (Throwable e) {
            Logger.warn(e);
            DialogUtils.showError(getShell(), "Unable to execute SQL query", "Failed to parse SQL query at cursor", e);
        }

        return null;
    }

    private void runQuery(PendingQuery query)
    {
        // Logs the title of the visible results tab, the session id, and whether a selection or
        // the caret chose the statement.
        Analytics.INSTANCE.logExecutedQueryInSqlTab(
            resultsFolder.getSelection().getText(),
            AppSettings.get().getSessionId().toString(),
            hasSelection() ? "selection" : "cursor"
        );

        String sql = query.getText();
        sqlTextView.setText(sql);
        Logger.debug("Running Query: {0}", sql);
        currentResult = query.getSource();
        // Resetting the flag allows the next showResults call to load the new source.
        resultsStale = false;

        // Results load now only when the Result tab is visible. Otherwise the view gets
        // showNewDocument, and loading waits for a later showResults call, for example from
        // getResultsView during export.
        if (resultsFolder.getSelection() == resultsTab) {
            showResults();
        }
        else
        {
            resultsView.showNewDocument();
        }

        queryCodePanel.setQuery(currentResult);
        queryCodePanel.refreshCode();
    }

    private void runExplain(PendingQuery query) {
        Logger.debug("Explaining Query: {0}", query.getText());
        showExplainPlan(query.getSource());
    }

    final void showResults()
    {
        // A true flag means this result is already loaded, so repeated calls do not run the query
        // again.
        if (resultsStale) {
            return;
        }

        if (currentResult == null || resultsView == null) {
            return;
        }

        try {
            // The view is cleared when the source is not query-backed or its query differs from
            // the last one loaded. Running the same query again keeps the existing contents before
            // loadQuery.
            if (!currentResult.isQueryBacked() || !currentResult.getQuery().equals(lastQuery)) {
                resultsView.clear();
                lastQuery = currentResult.getQuery();
            }

            resultsView.loadQuery(getConnection(), currentResult);
            // The flag is set only after loadQuery returns. If loadQuery throws, the flag stays
            // false and the next showResults tries again.
            resultsStale = true;
        }
        catch (Throwable e) {
            Logger.warn(e);
            DialogUtils.showError(getShell(), "Unable to execute query", "Unable to execute query", e);
        }
    }

    /**
     * Show the query planner explain plan for the given source.
     */
    private void showExplainPlan(CollectionSource source) {
        // QUERY_PLANNER verbosity asks MongoDB for the chosen plan without executing the query.
        explainView.showPlan(source, ExplainVerbosity.QUERY_PLANNER);
    }

    @Override
    public String getDatabase()
    {
        return database;
    }

    @Override
    public String getLabel()
    {
        return collection;
    }

    private BaseDocsView getResultsView()
    {
        // Calling showResults first loads any deferred result, which may run the query, so export
        // sees current documents.
        showResults();
        return resultsView;
    }

    @Override
    public void exportDocuments()
    {
        BaseDocsView result = getResultsView();
        // Export goes ahead only when the view is Exportable and has a source. Otherwise the user
        // sees "No exportable results".
        if ((result instanceof Exportable) && (result.getSource() != null))
        {
            ((Exportable) result).exportDocuments();
        }
        else
        {
            DialogUtils.showMessage(getShell(), "Export", "No exportable results");
        }
    }

    @Override
    public void prepareExport(ExportInfo job)
    {
        BaseDocsView result = getResultsView();
        if (result instanceof Exportable)
        {
            ((Exportable) result).prepareExport(job);

        }
        // The window's actions are updated whether or not the view could prepare the export.
        appWindow.updateActions();
    }

    public void setScriptName(String name)
    {
        // Only the last path element becomes the tab title; for example, "/scripts/report.sql"
        // shows as "report.sql".
        setTabTitle(new File(name).getName());
    }

    private void setTabTitle(String name)
    {
        CTabItem tab = TabFolderUtils.findTabItem(this);
        if (tab != null && ! tab.isDisposed())
        {
            tab.setText(name);
        }
    }

    @SuppressWarnings("unused")
    private String getTabTitle()
    {
        CTabItem tab = TabFolderUtils.findTabItem(this);
        if (tab == null) return null;
        return tab.getText();
    }

    private String getUserName()
    {
        // Returns the empty string when there is no connection or no user. buildConnectionInfo
        // then keeps the user icon and label hidden.
        String user = "";
        if (getConnection() != null && getConnection().getUser() != null) {
            user = getConnection().getUser().getName();
        }
        return user;
    }

    @Override
    public void refresh()
    {
        // Runs the statement at the current selection or caret, which is not necessarily the one
        // run last, and records it in history again.
        executeQuery();
    }

    @Override
    public boolean isInWindow()
    {
        return AppContext.getInstance().contains(this);
    }

    @Override
    public CollectionKind getKind()
    {
        return CollectionKind.SQL_TAB;
    }

    // ScriptDocument interface

    @Override
    public String getScriptPath()
    {
        return scriptPath;
    }

    @Override
    public void setScriptPathValue(String scriptPath) {
        this.scriptPath = scriptPath;
        // syncExec makes a caller on another thread wait until the tab's mark is updated. The same
        // holds for setModified and setUpdating.
        getDisplay().syncExec(this::refreshUi);
    }

    @Override
    public boolean isModified()
    {
        return modified;
    }

    @Override
    public void setModified(boolean modified) {
        this.modified = modified;
        getDisplay().syncExec(this::refreshUi);
    }

    /**
     * Shows the unsaved state of the script as the modified mark of the tab's title.
     */
    private void refreshUi()
    {
        ClosableTabItem item = getTabItem();
        if (item == null || item.isDisposed()) return;
        if (isUnsaved()) item.markModified(); else item.markSaved();
    }

    @Override
    public boolean isUnsaved()
    {
        // && binds tighter than ||, so the script is unsaved while updating is set, or when it is
        // modified and scriptPath does not exist on disk. For example, updating false, modified
        // true and an existing file give false.
        return updating || modified && !new File(scriptPath).exists();
    }

    @Override
    public void setUpdating(boolean given) {
        this.updating = given;
        getDisplay().syncExec(this::refreshUi);
    }

    @Override
    public void reportError(String message, Exception e) {
        Logger.error(e, message);
        // The error is always logged, but the dialog is queued only while the tab is alive.
        if (isDisposed()) return;
        getDisplay().asyncExec(() -> DialogUtils.showError(getShell(), "SQL Query Script Error", message, e));
    }

    @Override
    public boolean canClose()
    {
        if (isDisposed()) return false;
        return true;
    }

    @Override
    public boolean loadScript(final String absolutePath, final String content) throws Exception
    {
        if (isDisposed()) return false;
        final String normalized = StringUtils3.normalizeText(content);
        setScriptPathValue(absolutePath);
        getDisplay().syncExec(() -> {
            if (isDisposed()) return;
            // setText fires the modify listener, which sets updating, so setUpdating(false) and
            // markSaved afterwards leave the tab showing as saved.
            sqlEditor.setText(normalized);
            setUpdating(false);
            setScriptName(scriptPath);
            // The cast requires the tab item holding this composite to be a ClosableTabItem.
            ClosableTabItem item = (ClosableTabItem) TabFolderUtils.findTabItem(SqlTab.this);
            item.markSaved();
        });

        return true;
    }

    @Override
    public String getScriptText() throws Exception
    {
        if (isDisposed()) return null;
        return sqlEditor.getText();
    }

    @Override
    public boolean saveScript(String absolutePath, String content) throws Exception
    {
        if (isDisposed()) return false;
        // Writes the content that was passed in, then shows the saved file's name as the tab
        // title.
        StringUtils3.writeText(absolutePath, content);
        getDisplay().syncExec(() -> {
            setScriptName(absolutePath);
        });
        return true;
    }

    // Event traversal handlers

    @Override
    public void resetFocus()
    {
        focusArea = FocusArea.TOP_LEVEL_TAB;
    }

    @Override
    public boolean canTraversePrevious()
    {
        // Returns false so the caller handles traversal when focus is on the top-level tab or the
        // folder is empty. In RESULTS_TAB it moves one tab back and returns true; for any other
        // area it returns true without moving.
        if (isDisposed()) return false;

        if (focusArea == FocusArea.TOP_LEVEL_TAB)
        {
            return false;
        }

        // Move to the previous results tab item
        if (focusArea == FocusArea.RESULTS_TAB)
        {
            if (resultsFolder.getItemCount() == 0) return false;
            resultsFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
        }

        return true;
    }

    @Override
    public boolean canTraverseNext()
    {
        if (isDisposed()) return false;

        if (focusArea == FocusArea.TOP_LEVEL_TAB)
        {
            return false;
        }

        // Move to the next results tab item
        if (focusArea == FocusArea.RESULTS_TAB)
        {
            // Same rules as canTraversePrevious, but the traversal moves to the next results tab.
            if (resultsFolder.getItemCount() == 0) return false;
            resultsFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
        }
        return true;
    }

    // Analytics
    @Override
    public void logOpenedFile(String message) {
        Analytics.INSTANCE.logOpenedFileInSqlTab(message);
    }

    final boolean hasSelection() {
        // A bare caret counts as no selection; only a range of at least one character counts.
        return sqlText.getSelectionCount() > 0;
    }

    final void updateToolTips()
    {
        // Keeps the button icons and tooltips in step with what F5 and F8 will act on. It runs
        // after edits, after parse errors that move the caret, and from the editor's selection
        // listener.
        if (hasSelection())
        {
            executeItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute_selection_gt.png"));
            executeItem.setToolTipText("Execute selected SQL statement (F5)");
            explainItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/explain_selection.png"));
            explainItem.setToolTipText("Explain selected SQL statement (F8)");
        }
        else
        {
            executeItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute_cursor.png"));
            executeItem.setToolTipText("Execute SQL statement at cursor (F5)");
            explainItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/explain_at_cursor.png"));
            explainItem.setToolTipText("Explain SQL statement at cursor (F8)");
        }
    }

    /**
     * Save current state for later re-creation
     */
    public final SqlTabState captureState()
    {
        SqlTabState state = new SqlTabState();
        // Saved keys include "style", the "connectionInfo.*" entries and
        // "selectedResultsTabIndex", which the state constructor reads back.
        state.set("style", style);
        saveBase(state);
        saveLayout(state);
        restoreBase(state);
        saveConnectionInfo(state);
        saveSelectedTab(state);
        return state;
    }

    private void saveConnectionInfo(SqlTabState state)
    {
        // Collection is optional
        if (collection != null) state.set("connectionInfo.collection", collection);
        state.set("connectionInfo.database", database);
        // The labels' displayed text is stored, so the connection string is kept in its
        // abbreviated form.
        state.set("connectionInfo.user", userLabel.getText());
        state.set("connectionInfo.connection", connectionLabel.getText());
    }

    private void saveSelectedTab(SqlTabState state)
    {
        // The index follows the creation order in createResultsFolder, and it is -1 when no tab is
        // selected.
        state.set("selectedResultsTabIndex", resultsFolder.getSelectionIndex());
    }

    private void restoreSelectedTab(SqlTabState state)
    {
        int index = (Integer) state.get("selectedResultsTabIndex");
        resultsFolder.setSelection(index);
    }

    private void restoreConnectionInfo(SqlTabState state)
    {
        userLabel.setText((String) state.get("connectionInfo.user"));
        // Overwrites the database and collection that the constructor already received, and sets
        // the database label to the full, unabbreviated name.
        collection = (String) state.get("connectionInfo.collection");
        database = (String) state.get("connectionInfo.database");
        databaseLabel.setText((String) state.get("connectionInfo.database"));
        connectionLabel.setText((String) state.get("connectionInfo.connection"));
    }

    @Override
    public State getState()
    {
        // Each call builds a fresh state object through captureState.
        return captureState();
    }
}
