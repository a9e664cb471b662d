/*
 * Hosts a script editor above a tabbed result area and runs the editor's text through an external
 * shell process held in a ShellSession. The constructors build every widget with the toolbar
 * disabled. connect() launches the endpoint, creates the session and wires up completion.
 * startAsync then runs showConnectionOutput on a background thread, which creates the
 * ShellCommandRunner and enables the toolbar on the UI thread. Key bindings and toolbar buttons go
 * through executeAt or executeText, then the syntax checks, runQueries and executeAsync; each
 * result reaches showResult on the UI thread and becomes a tab chosen by command type. executionId
 * discards stale results after a cancel, handleStatus keeps the host, database and user bar
 * current, and onShellTerminated either restarts the shell or shows a restart link.
 */
package t3.dataman.intellishell;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ConsoleErrorListener;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.ContentAssistantFacade;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.base.ShellEndpoint;
import t3.dataman.mongodb.shell.completion.CursorSource;
import t3.dataman.mongodb.shell.completion.ShellSessionHolder;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.DatabaseInfoBar;
import app.utils.NamedThread;
import app.utils.Platform;
import app.utils.Refreshable;
import app.utils.ScriptContainer;
import app.utils.ShellMode;
import app.utils.StringUtils2;
import app.utils.StringUtils3;
import app.utils.TabHost;
import t3.utils.analytics.Analytics;
import t3.utils.collectionview.QueryPreviewDialog;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.Listener2;
import t3.utils.connman.ProgressCallback;
import t3.utils.connman.ProgressDialog;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.connman.server.DBReplicaMemberDescription;
import t3.utils.connman.server.DBShardedServerDescription;
import app.utils.docsview.ActionRegistry;
import app.utils.docsview.BaseDocsView;
import app.utils.docsview.Exportable;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.StaticArrayView;
import app.utils.docsview.StaticDocumentsView;
import t3.utils.docsview.livecursor.LiveCursorView;
import t3.utils.syntax.EditorLanguage;
import t3.utils.l.editor.SourceEditor;
import t3.utils.exceptions.MongoDumpException;
import t3.utils.export.ExportInfo;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.ResultTabProvider;
import t3.utils.gui.ShellStateProvider;
import t3.utils.gui.StatusLine;
import t3.utils.gui.TabLevel;
import t3.utils.gui.TextActions;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.launch.ShellLauncher;
import t3.utils.query.model.CollectionSource;
import t3.utils.settings.AppSettings;
import t3.utils.bson.DbObjectConverter;
import t3.utils.shell.command.CommandBase;
import t3.utils.shell.command.CursorShellCommand;
import t3.utils.shell.command.DocumentsCommand;
import t3.utils.shell.command.ExecuteCommand;
import t3.utils.shell.command.FindCommand;
import t3.utils.shell.command.LiveCursorCommand;
import t3.utils.shell.command.RawTextCommand;
import t3.utils.shell.command.ShellCommand;
import t3.utils.shell.command.ShellCommandParser;
import t3.utils.shell.command.ShellCommandRunner;
import t3.utils.shell.command.ShellOutputCommand;
import t3.utils.shell.command.ShellSession;
import t3.utils.shell.command.StatementRange;
import t3.utils.shell.command.StaticArrayCommand;
import t3.utils.shell.command.TextCommand;
import t3.utils.shell.parser.antlr.ShellLexer;
import t3.utils.shell.parser.antlr.ShellLexerFactory;
import t3.utils.shell.parser.antlr.ShellParser;
import t3.utils.shell.parser.antlr.ShellParserFactory;
import t3.utils.bson.shell.ast.StatementContext;
import t3.utils.shell.parser.format.ScriptFormatter;
import t3.utils.shell.session.ServerInfo;
import t3.utils.shell.session.ShellContext;
import t3.utils.shell.session.ShellContextSupplier;
import t3.utils.shell.session.ShellEvaluator;
import t3.utils.shell.session.execution.DialogAdapter;
import t3.utils.shell.session.execution.ResultSource;
import t3.utils.shell.session.execution.StatementExecutor;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.widgets.ColorSupplier;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.SashPane;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.TextUtils;
import t3.utils.widgets.tabs.ConnectionComposite;

/**
 * Instances come from create or from the state-restoring constructor. Many fields are touched from
 * both the UI thread and background threads, so widget work from background code is routed through
 * TabFolderUtils.runOnUiThread or Display.asyncExec.
 */
public final class IntelliShellComposite extends ConnectionComposite implements
		ColorSupplier, Refreshable, TabHost, ScriptContainer, Exportable,
		ResultTabProvider, ShellStateProvider {

	/**
	 * Matches any run of whitespace and semicolons, including the empty run, so every string
	 * matches it at offset zero.
	 */
	public static final Pattern SEPARATOR_PATTERN = Pattern.compile("[\\s;]*");

	final AppContext appWindow;
	private String currentHost;
    private String database;
    private String currentUser;
    private String collection;
    /**
     * Null until connect() runs; restartShell replaces it, and the dispose listeners read the
     * field at dispose time so they destroy whichever session is current.
     */
    private ShellSession shellSession = null;
	/**
	 * Starts true, is cleared by onShellTerminated and set again once restartShell's startup
	 * succeeds. It gates the run buttons, editor focus and whether handleStatus shows connection
	 * info or the connecting panel.
	 */
	private boolean shellReady = true;
	/**
	 * While true, the verify-key listener skips the key bindings entirely, so keys reach the
	 * editor unchanged.
	 */
	volatile boolean ignoreKeys;
    private boolean connected;
    private boolean resultsShown;
    /**
     * True from beginCancellable until endExecution; executeAtCursor, executeCursorOrSelection and
     * executeText return at once while it is set, so only one execution runs at a time.
     */
    volatile boolean executing;
	private Composite queryBuilderHost;
	private Composite queryBuilderStack;
	private StackLayout stackLayout;
	private Composite connectingPanel;
	private DatabaseInfoBar connectionEditor;
	private Link restartLink;
	ShellStatus status = ShellStatus.NONE;
	ToolBar toolBar;
	private ToolItem executeScriptItem;
	private ToolItem executeCursorItem;
	private ToolItem executeSelectionItem;
	private ToolItem retainTabsItem;
	private ToolItem rawShellItem;
	private ToolItem autoActivateItem;
    private SourceEditor editor;
	/**
	 * Final and assigned near the end of the constructor, after the editor, because both live in
	 * the same vertical SashPane and the editor must be its first child.
	 */
	private final CTabFolder resultTabs;
	/**
	 * Progress tab shown while a command runs; its callback is the only place that cancels an
	 * execution.
	 */
	private CTabItem cancelTab;
	private boolean rawShellMode;
	private boolean retainTabs;
	private boolean autoActivate;
	/**
	 * Batch id of the commands whose results were shown last. It starts as a random id, so the
	 * first real batch always counts as new and clears the startup tabs.
	 */
	private UUID sessionId = UUID.randomUUID();
	protected SashPane splitter;
	protected QueryBuilderPanel queryBuilder = null;
    private boolean queryBuilderVisible;
	private ToolItem visualBuilderItem;
	private boolean restoreCaret;
	private String scriptPath = null;
	private boolean scriptDirty = false;
	private boolean editorDirty = false;
    private ShellContextSupplier connectionSupplier = null;
    private ColorSupplier colorSupplier = null;
    /**
     * Set only by the cancel path in beginCancellable, so that the next onShellTerminated restarts
     * the shell straight away instead of showing the restart link.
     */
    private volatile boolean restartRequested = false;
	/**
	 * Switched to RESULTS_TAB when the result folder is activated and back on deactivation;
	 * getResultTabs, traverseUp and traverseDown act only at the results level.
	 */
	TabLevel activeLevel = TabLevel.TOP_LEVEL_TAB;
	/**
	 * Increased once per executeAsync and once more on cancel. A result batch is shown only if the
	 * id it captured still equals this value.
	 */
	protected int executionId = -1;
	private CursorSource shellRunner = null;
  private ShellSessionHolder shellSessionHolder;
	/**
	 * Created anew by each showConnectionOutput, so it is null before the first startup completes
	 * and is replaced after every restart.
	 */
	private ShellCommandRunner executor;
	private ScriptFormatter blockFinder;
	/**
	 * Static, so all instances share one history; it is assigned from QueryHistory.getInstance()
	 * in addHistoryToolbar.
	 */
	static QueryHistory queryHistory;

	private static final String SHELL_TAB_ID="IntelliShellComposite";

	/**
	 * Runs initialize() only after the whole constructor chain, including connect() when a
	 * connection is given, has finished.
	 */
	public static IntelliShellComposite create(Composite parent, int style,
			Connection3 connection, String database, String collection,
			AppContext appWindow, ShellContextSupplier handleSupplier, ColorSupplier colorSupplier)
			throws MongoDumpException {
		IntelliShellComposite composite = new IntelliShellComposite(parent, style,
            connection, database, collection, appWindow, handleSupplier, colorSupplier);
		composite.initialize();
		return composite;
	}

	private IntelliShellComposite(Composite parent, int style,
			Connection3 connection, String db, String coll,
			AppContext appContext, ShellContextSupplier handleSupplier, ColorSupplier colorSupplier) throws MongoDumpException {
	    // When the connection is non-null, connect() prepares the session and completion, but the
	    // startup output and the enabling of the toolbar happen only through startAsync.
	    this(parent, style, db, coll, appContext, handleSupplier, colorSupplier);
	    if (connection != null) {
	      setConnection(connection);
	      connect();
	    }
	}

    /**
     * The order of construction matters. createConnectingPanel must run before createToolbar and
     * addHistoryToolbar because both rely on queryBuilderHost. The editor must exist before its
     * listeners and setCollectionQuery. resultTabs is created after the editor so that the 2:3
     * weights give the editor the upper two fifths.
     */
    private IntelliShellComposite(Composite parent, int style, String db, String coll, AppContext appContext,
        ShellContextSupplier handleSupplier, ColorSupplier colorSupplier) {
        super(parent, style, null);
        this.database = db;
        this.collection = coll;
        this.appWindow = appContext;
        this.connectionSupplier = handleSupplier;
        this.colorSupplier = colorSupplier;
        // These three flags start from the global shell settings; the state-restoring constructor
        // overwrites them with restoreTabSettings.
        this.retainTabs = AppSettings.getInstance().getShellSettings().isRetainPreviousTabs();
        this.rawShellMode = AppSettings.getInstance().getShellSettings().isRawShellMode();
        this.autoActivate=AppSettings.getInstance().getShellSettings().isAutoActivation();

        blockFinder = new ScriptFormatter();

		setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());

		// The outer horizontal split puts the editor and results on the left and the query builder
		// on the right at 50/50. The builder starts hidden.
		splitter = new SashPane(this, SWT.HORIZONTAL);
	    splitter.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, true).create());
	    splitter.setLayout(LayoutBuilder.swtDefaults().numColumns(1).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());

 		Composite leftPanel = new Composite(splitter, SWT.NONE);
	    leftPanel.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, true).create());
	    leftPanel.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());

 	    // The builder receives a result-source supplier, a run callback that resets focus to the
 	    // top level and runs the statement at the caret, a callback that inserts generated text,
 	    // and a toggle callback.
 	    queryBuilder = QueryBuilderPanel.create(splitter, this::getResultSource, () -> {
 	        activeLevel = TabLevel.TOP_LEVEL_TAB;
 	        executeAtCursor();
 	    }, text -> insertText(text), this::toggleQueryBuilder);
		queryBuilder.setVisible(false);
		splitter.setWeights(new int[] {50, 50});

		createConnectingPanel(leftPanel);

		createToolbar(leftPanel);

		Composite outerSplitter = new Composite(leftPanel, SWT.NONE);
		outerSplitter.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		outerSplitter.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());

		// This local SashPane shadows the splitter field, so the field keeps pointing at the outer
		// horizontal split that toggleQueryBuilder re-lays out.
		SashPane splitter = new SashPane(outerSplitter, SWT.VERTICAL
				| SWT.SMOOTH);
		splitter.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		splitter.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
		splitter.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

        // updateRunButtons is passed to the editor as a callback, so the editor itself can refresh
        // the run buttons.
        editor = new SourceEditor(splitter, SWT.BORDER, EditorLanguage.JAVA_JSON, 6, null, this::updateRunButtons);
		editor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		final ActionRegistry keys = createKeyBindings();
		// A matched binding sets doit to false so the key is not also inserted; without this, TAB
		// or Ctrl+Enter would add text besides running their action.
		editor.getViewer().getTextWidget().addVerifyKeyListener(e -> {
            if (ignoreKeys) {
				return;
			}
			if (keys.dispatch(e.keyCode, e.stateMask)) {
				e.doit = false;
			}
		});
		// Every text change marks the editor dirty and refreshes the selection button, because a
		// change can remove the selected text.
		editor.getViewer().getTextWidget().addModifyListener(e -> {
            setEditorDirty(true);
            boolean selected = isTextSelected();
            executeSelectionItem.setEnabled(selected);
        });
		editor.getViewer().addSelectionChangedListener(event -> {
			if (event.getSelection() instanceof TextSelection) {
				TextSelection selection = (TextSelection) event.getSelection();
				boolean selected = !selection.getText().isEmpty();
				executeSelectionItem.setEnabled(selected);
			}
		});
        editor.addEditorListener(new EditorStateListener(this));
        // Seeds the editor with a find query for the initial collection; the modify listener then
        // marks it dirty, which setEditorDirty(false) at the end of the constructor undoes.
        setCollectionQuery(this.collection);
		bindControl(editor, "shellInput");

		resultTabs = createResultTabs(splitter);
		splitter.setWeights(new int[] {2, 3});
		layout(true, true);
		setEditorDirty(false);
		// Added last because it increments the column count of queryBuilderHost's GridLayout,
		// which createConnectingPanel created.
		addHistoryToolbar(queryBuilderHost);
    }

    /**
     * Restores a tab from saved state. restoreTabSettings needs the toolbar items built by the
     * delegated constructor. The state's "style" and flag entries must be present, because they
     * are cast and unboxed without checks.
     */
    IntelliShellComposite(SavedState state, Parameters parms) {
        this(
                (Composite) parms.get("parent"),
                ((Integer) state.get("style")).intValue(),
                (String) state.get("database"),
                (String) state.get("collection"),
                (AppContext) parms.get("appWindow"),
                state.getConnectionSupplier(),
                state.getColorSupplier());

        restoreTabSettings(state);
        captureControls();
        restoreControls(state);
        restoreQueryBuilderState(state);
        // Once the saved connection is loaded, connects and runs the startup with empty callbacks,
        // so a cancel or a startup failure only shows the progress dialog's own message.
        loadStateThen(state, (conn) -> {
            try {
                connect();
                startAsync(() -> {
                }, e2 -> {
                });
            } catch (MongoDumpException x) {
                DialogUtils.showException(getShell(), "Error", x);
            }
        });
    }

    /**
     * Returns null until connect() has created the holder; the query builder receives this method
     * as a supplier, so it sees the holder as soon as it exists.
     */
    private ResultSource getResultSource() {
        return shellSessionHolder != null ? shellSessionHolder.getResultSource() : null;
    }

    /**
     * Takes the host from the supplied handle when there is one, otherwise from the connection's
     * server description. It stores the credential name as currentUser, then blocks on the shell
     * launcher, builds the session, executor and dialog adapter, and installs completion. It ends
     * by showing a "Connecting..." tab, which the first real batch clears.
     */
    private void connect() throws MongoDumpException {
        String hostAndPort;
        if (connectionSupplier != null) {
            hostAndPort = ((ConnectionHandle) connectionSupplier.get()).getHostAndPort();
        } else {
            hostAndPort = getConnection().getServerDescription().getHostAndPort();
        }
        currentHost = hostAndPort;
        currentUser = getDatabaseName(getConnection());
        AppSettings.getInstance();

        Connection2 connection = getConnection().getConnectionDetails();

        // get() blocks the calling thread until the launcher has prepared the endpoint for this
        // connection.
        ShellLauncher.getInstance().prepare(getShell(), connection).get();
        shellSession = createShellSession(ShellLauncher.getInstance().getEndpoint(connection));
        // Both dispose listeners read the fields when the widget is disposed, so a session created
        // later by restartShell is also destroyed.
        addDisposeListener(e -> {
           if (shellSession != null) {
             shellSession.destroy();
           }
        });
        ShellEvaluator shellEvaluator = shellSession.getEvaluator();
        StatementExecutor executor = new StatementExecutor(shellEvaluator);
        DialogAdapter dialogAdapter = new DialogAdapter(shellEvaluator);
        shellSessionHolder = new ShellSessionHolder(executor, dialogAdapter);
        addDisposeListener(e -> {
           if (shellSessionHolder != null) {
             shellSessionHolder.release();
           }
        });
        // autoActivate is read through a lambda on every query, so toggling auto-activation takes
        // effect without rebuilding the completion source.
        shellRunner = new CursorSource(shellSessionHolder, () -> autoActivate);
        editor.setContentAssistProcessor(shellRunner);
        int tabWidth = AppSettings.getInstance().getTabWidth();
        editor.reconfigureWithTabWidth(tabWidth);
        attachEditorMenu();
        addContentAssistListener();
        TextCommand outputCommand = createStatusOutput("Connecting...", "<connect>");
        showResult(outputCommand);
    }

	final StyledText getEditorTextWidget() {
		return editor.getViewer().getTextWidget();
	}

	/**
	 * Adds one grid column to the panel so that the history toolbar sits to the right of the
	 * stacked connection panel. The pop-up menu is disposed together with this composite.
	 */
	private void addHistoryToolbar(Composite queryHistoryPanel) {
		// one more column for the history tool bar
        ((GridLayout) (queryHistoryPanel.getLayout())).numColumns++;

        queryHistory = QueryHistory.getInstance();

		Menu menu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(e -> menu.dispose());
		MenuItem menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setText("Search Query History...");
		menuItem.addSelectionListener(new SearchHistoryListener(this));
		MenuItem menuItem2 = new MenuItem(menu, SWT.NONE);
		menuItem2.setText("Clear Query History");
		menuItem2.addSelectionListener(new ClearHistoryListener(this));

		// Create the tool bar
		ToolBar historyToolbar = new ToolBar(queryHistoryPanel,
		        SWT.RIGHT | SWT.FLAT);
		historyToolbar.setLayoutData(GridDataBuilder.swtDefaults().indent(0, 3).align(4, SWT.CENTER).grab(false, false).create());

		ToolItem button = new ToolItem(historyToolbar, SWT.DROP_DOWN);
		button.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/history.png"));
		button.setToolTipText("Search query history");
		button.addSelectionListener(new HistoryButtonListener(this, button, historyToolbar, menu));

		TabFolderUtils.addSeparator(historyToolbar, 16);

	}

	/**
	 * Normalizes the query text before opening the preview dialog with it.
	 */
	final void previewQuery(String query) {
	    QueryPreviewDialog.show(getShell(), new QueryPreviewAction(this, StringUtils3.normalizeQuery(query)));
	}

	/**
	 * Runs the shell startup on a background thread behind a progress dialog. Cancelling sets the
	 * flag and calls the consumer with null, and restartShell's error handler ignores null. The
	 * runnable runs only if the startup succeeds and was not cancelled. On an exception the
	 * consumer receives it; the finally block still runs after the catch's return, so the dialog
	 * is closed and the editor regains focus unless cancelled.
	 */
	public void startAsync(Runnable runnable, Consumer consumer) {
	    Composite parent = getParent();

	    ProgressDialog progressDialog = new ProgressDialog(parent
	            .getShell());
	    progressDialog.setTitle("Starting IntelliShell");
	    progressDialog.setMessage("Starting IntelliShell...");

		AtomicBoolean canceled = new AtomicBoolean(false);
		progressDialog.setCancelCallback((ProgressCallback) () -> {
            canceled.set(true);
            consumer.accept(null);
        });

		new NamedThread(() -> {
			try {
			    showConnectionOutput(progressDialog);
			    if (!canceled.get()) {
                    runnable.run();
                }
			} catch (Exception ex) {
				progressDialog.showFailure(progressDialog.getCurrentTask(), false, ex, false);
				progressDialog.done();
				consumer.accept(ex);
				return;
			} finally {
				progressDialog.done();
				if (!canceled.get()) {
					TabFolderUtils.runOnUiThread(this, editor::setFocus);
				}
			}
		}, "startIntelliShellAsyncExecutor").start();
	}

    private SourceEditor getEditor() {
		return editor;
	}

    /**
     * Creates a new runner bound to the current session and blocks in start() while it reports
     * progress to the dialog. Startup text with lines has its .dbshell lines removed; empty output
     * becomes a single newline. The footer is empty on failure and otherwise adds a blank line
     * before the message, for example "ok" gets "\n\n" and "ok\n" gets "\n". The UI part shows the
     * tab, applies the status and enables every toolbar item.
     */
    private void showConnectionOutput(Listener2 mongoTask) throws Exception {
	    executor = new ShellCommandRunner(shellSession);

	    ShellContext output = executor.start(mongoTask);
	    ShellContext startupText = output.getLineCount() > 0
	        ? removeDbshellLines(output)
	        : new ShellContext("\n", 1, output.getServerInfo(), output.hasFailed());

	    String footer = startupText.hasFailed() ? "" : (startupText.getText().endsWith("\n")
	        ? "\n" : "\n\n") + "Connected: you can now execute commands from the editor above.";

	    TabFolderUtils.runOnUiThread(this, () -> {
	        TextCommand outputCommand = createStatusOutput(startupText.getText() + footer, "<connected>");
	        showResult(outputCommand);

	        ShellContext context = startupText;
	        handleStatus(context);
	        executing = false;
	        connected = true;
	        queryBuilder.onConnected();
	        ToolItem[] items = toolBar.getItems();
	        for (ToolItem item : items) {
	            item.setEnabled(true);
	        }
	    });
	}

	/**
	 * Replaces the current selection with the text and selects the inserted text; for a selection
	 * 5..9 and a 12-character text the new selection is 5..17. Clearing restoreCaret stops the
	 * builder from collapsing this selection when it closes.
	 */
	private void insertText(String text) {
	    StyledText sourceText = getEditor().getViewer().getTextWidget();
	    Point range = sourceText.getSelection();
	    sourceText.insert(text);
	    sourceText.setSelection(range.x, range.x + text.length());
		restoreCaret = false;
	}

    /**
     * Returns the credential's name, or an empty string when there is no connection or no
     * credential; connect() stores the result as currentUser.
     */
    private static String getDatabaseName(Connection3 connection) {
		String name = "";
        if (connection != null && connection.getCredential() != null) {
		      name = connection.getCredential().getName();
		}
		return name;
	}

	/**
	 * Does nothing for a blank name. The query ends with "{})\n", so length - 3 puts the caret
	 * between the two braces, ready for a filter to be typed.
	 */
	private void setCollectionQuery(String coll) {
		if (!StringUtils3.isBlank(coll)) {
			String query = "db.getCollection(\"" + StringUtils2.escape(coll) + "\").find({})\n";
            StyledText sourceText = editor.getViewer().getTextWidget();
            sourceText.setText(query);
			sourceText.setCaretOffset(query.length() - 3);
		}
	}

	/**
	 * Activate and Deactivate on the folder switch activeLevel, which decides whether the result
	 * tabs handle traversal and the getResultTabs request.
	 */
	private CTabFolder createResultTabs(SashPane splitter) {
	    final CTabFolder tabs = TabFolderUtils.createTabFolder(splitter);
		tabs.addSelectionListener(new TabSelectionListener(this, tabs));
		tabs.addFocusListener(new TabFocusListener(this));
		tabs.addListener(SWT.Activate, event -> {
            if (event.type == SWT.Activate) {
                activeLevel = TabLevel.RESULTS_TAB;
            }
        });
		tabs.addListener(SWT.Deactivate, event -> {
            if (event.type == SWT.Deactivate) {
                activeLevel = TabLevel.TOP_LEVEL_TAB;
            }
		});
		return tabs;
	}

	/**
	 * Wraps plain text in a TextCommand backed by a freshly built ExecuteCommand and ShellCommand,
	 * so showResult renders startup and status messages through the same path as real results.
	 */
	private TextCommand createStatusOutput(String text,
			String command) {
        ExecuteCommand mongoCommand = new ExecuteCommand(command, false, true);
        ShellCommand shellCommand = new ShellCommand(command, false, mongoCommand, 1, false);
		return new TextCommand(new ShellContext(text, StringUtils3.countLines(text)), shellCommand, false);
	}

	/**
	 * Registers a completion listener on the editor's content assistant; connect() calls it once
	 * completion is installed.
	 */
	private void addContentAssistListener() {
		ContentAssistantFacade contentAssistantFacade = editor
                .getViewer().getContentAssistantFacade();
		contentAssistantFacade.addCompletionListener(new CompletionListener(this));
	}

	/**
	 * Builds a stack with two children: connectingPanel, which holds the restart link, and the
	 * database info bar. showConnectingPanel and showEditorPanel switch between them by setting
	 * stackLayout.topControl.
	 */
	private void createConnectingPanel(Composite leftPanel) {
		queryBuilderHost = new Composite(leftPanel, SWT.NONE);
		GridLayout layout = LayoutBuilder.fillDefaults().create();
		queryBuilderHost.setLayout(layout);
	    GridData layoutData = GridDataBuilder.fillDefaults().grab(true, false).create();
		queryBuilderHost.setLayoutData(layoutData);

		stackLayout = new StackLayout();
		queryBuilderStack = new Composite(queryBuilderHost, SWT.NONE);
		queryBuilderStack.setLayout(stackLayout);
        layoutData = GridDataBuilder.swtDefaults().grab(true, false).create();
        queryBuilderStack.setLayoutData(layoutData);

        connectingPanel = new Composite(queryBuilderStack, SWT.NONE);
        GridLayout connectionPanelLayout = LayoutBuilder.swtDefaults().spacing(5, 3).extendedMargins(0, 0, 5, 0).create();
        connectingPanel.setLayout(connectionPanelLayout);
        layoutData = GridDataBuilder.fillDefaults().grab(true, false).create();
        connectingPanel.setLayoutData(layoutData);

        restartLink = new Link(connectingPanel, SWT.NONE);
        layoutData = GridDataBuilder.fillDefaults().grab(true, false).create();
        restartLink.setLayoutData(layoutData);
        restartLink.addSelectionListener(new RestartLinkListener(this));
        resetStatus();

	    connectionEditor = DatabaseInfoBar.createCollection(queryBuilderStack);
	}

    /**
     * Each value is shortened in the middle to 44 characters, and the full value is passed
     * alongside the shortened one.
     */
    private void updateConnectionInfo(String server, String database, String user) {
        final int midWidth = 44;
        connectionEditor.setHostDetail(StringUtils3.abbreviateMiddle(server, midWidth), server);
        connectionEditor.setDatabase(StringUtils3.abbreviateMiddle(database, midWidth), database);
        connectionEditor.setUserDetail(StringUtils3.abbreviateMiddle(user, midWidth), user);
    }

	/**
	 * Builds the run, file, tab-mode and builder toolbar in a five-column header. Every item is
	 * disabled at the end and is enabled only after showConnectionOutput or restartShell succeed.
	 */
	private void createToolbar(Composite leftPanel) {
		Composite header = new Composite(leftPanel, SWT.NONE);
	    GridData layoutData = GridDataBuilder.fillDefaults().grab(true, false).create();
		header.setLayoutData(layoutData);
		GridLayout layout = LayoutBuilder.fillDefaults().numColumns(5).margins(0, 0).extendedMargins(0, 0, 2, 3).create();
		header.setLayout(layout);

		toolBar = new ToolBar(header,
		        SWT.RIGHT | SWT.FLAT);
	    layoutData = GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, Platform.isMac() ? 4 : 2).create();
		toolBar.setLayoutData(layoutData);

		if (Platform.isMac()) {
			toolBar.setForeground(getParent().getForeground());
		}

		ToolItem button = new ToolItem(toolBar, SWT.PUSH);
		button.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/open.png"));
		button.setToolTipText("&Open a script");

		button.addSelectionListener(new OpenScriptListener(this));

		Menu menu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(e -> menu.dispose());
		ActionMenuItem menuItem = new ActionMenuItem(menu, SWT.PUSH);
		menuItem.setText("Save the current script");
		menuItem.addSelectionListener(new SaveListener(this));
		ActionMenuItem menuItem2 = new ActionMenuItem(menu, SWT.PUSH);
		menuItem2.setText("Save the current script as...");
		menuItem2.addSelectionListener(new SaveAsListener(this));

		ToolItem button2 = new ToolItem(toolBar, SWT.DROP_DOWN);
		button2.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/save.png"));
		button2.setToolTipText("Save the current script");
        button2.addSelectionListener(new SaveButtonListener(this, button2, menu));

		TabFolderUtils.addSeparator(toolBar, 16);

		executeScriptItem = new ToolItem(toolBar, SWT.PUSH);
        executeScriptItem
				.setImage(ImageLoader
						.getImage("/t3/utils/fc/16x16/execute.png"));
        executeScriptItem.setToolTipText("Execute entire script (F5)");
        executeScriptItem.setData("@@_3T_COMPONENT_ID_@@", "RUN_INTELLISHELL_SCRIPT_BUTTON");
        executeScriptItem.addSelectionListener(new ExecuteScriptListener(this));

		executeCursorItem = new ToolItem(toolBar, SWT.PUSH);
        executeCursorItem
				.setImage(ImageLoader
						.getImage("/t3/utils/fc/16x16/execute_cursor.png"));
        executeCursorItem.setToolTipText("Execute statement at cursor (F6)");
        executeCursorItem.addSelectionListener(new ExecuteCursorListener(this));

		executeSelectionItem = new ToolItem(toolBar, SWT.PUSH);
        executeSelectionItem
				.setImage(ImageLoader
						.getImage("/t3/utils/fc/16x16/execute_selection_gt.png"));
        executeSelectionItem.setToolTipText("Execute selection (F9)");
        executeSelectionItem.addSelectionListener(new ExecuteSelectionListener(this));
        executeSelectionItem.setEnabled(false);

		TabFolderUtils.addSeparator(toolBar, 16);

		ToolItem button3 = new ToolItem(toolBar, SWT.PUSH);
		button3.setImage(ImageLoader
				.getImage("/t3/utils/fc/16x16/clear_result_tabs_gt.png"));
		button3.setToolTipText("Clear the result tabs");
		button3.addSelectionListener(new ClearTabsListener(this));

		retainTabsItem = new ToolItem(toolBar, SWT.CHECK);
        // Only macOS in dark mode swaps the icon by state; elsewhere the same icon is used and the
        // checked state alone shows the mode.
        if (Platform.isMac() && ThemeSettings.INSTANCE.isDarkModeActive()) {
            retainTabsItem
				.setImage(retainTabs ? ImageLoader
						.getImage("/t3/utils/fc/16x16/retain_previous_tabs_DMActive.png") : ImageLoader
						.getImage("/t3/utils/fc/16x16/retain_previous_tabs_gt.png"));
        } else {
            retainTabsItem
				.setImage(ImageLoader
						.getImage("/t3/utils/fc/16x16/retain_previous_tabs_gt.png"));
        }
		int prefModifier2 = SWT.MOD3 + SWT.SHIFT + 'P';
		retainTabsItem.setToolTipText("Retain previous result tabs ("
				+ TabFolderUtils.formatAccelerator(prefModifier2) + ")");
		retainTabsItem.addSelectionListener(new RetainTabsListener(this));
        retainTabsItem.setSelection(retainTabs);

		TabFolderUtils.addSeparator(toolBar, 16);

		rawShellItem = new ToolItem(toolBar, SWT.CHECK);
        if (Platform.isMac() && ThemeSettings.INSTANCE.isDarkModeActive()) {
            rawShellItem.setImage(rawShellMode ? ImageLoader
						.getImage("/t3/utils/fc/16x16/shell_tn_DMActive.png") : ImageLoader.getImage("/t3/utils/fc/16x16/shell_tn.png"));
                } else {
            rawShellItem.setImage(ImageLoader
						.getImage("/t3/utils/fc/16x16/shell_tn.png"));
                    }
		int modifier2 = SWT.MOD3 + SWT.SHIFT + 'R';
		rawShellItem
				.setToolTipText("Raw shell mode - pass commands to the shell and show shell output directly ("
						+ TabFolderUtils.formatAccelerator(modifier2) + ")");
		rawShellItem.addSelectionListener(new RawShellListener(this));
        rawShellItem.setSelection(rawShellMode);

		autoActivateItem = new ToolItem(toolBar, SWT.CHECK);
		autoActivateItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/auto_activation.png"));
		autoActivateItem.setToolTipText("Use IntelliShell to auto-suggest hints as you type");
		autoActivateItem.setSelection(autoActivate);
		autoActivateItem.addSelectionListener(new AutoActivateListener(this));

		TabFolderUtils.addSeparator(toolBar, 16);

		visualBuilderItem = new ToolItem(toolBar, SWT.PUSH);
		visualBuilderItem
				.setImage(ImageLoader
						.getImage("/t3/utils/fc/16x16/custom_search.png"));
		int prefModifier = SWT.MOD1 + 'B';
		visualBuilderItem.setToolTipText("Toggle visual query builder ("
				+ TabFolderUtils.formatAccelerator(prefModifier) + ")");
		visualBuilderItem.setText("Show Visual Query Builder");
		visualBuilderItem.addSelectionListener(new QueryBuilderListener(this));


		Link link = new Link(header, SWT.NONE);
	    layoutData = GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(17, Platform.isMac() ? 4 : 2).create();
		link.setLayoutData(layoutData);

		String linkText = "<a>Shell Methods Reference</a>";
		link.setText(linkText);
		link.addSelectionListener(new ReferenceLinkListener(this));

		ToolItem[] items = toolBar.getItems();
		for (ToolItem item : items) {
			item.setEnabled(false);
		}
	}

    /**
     * Returns the collection read or found by the statement at the caret or selection, or an empty
     * string. The full text and the statement must both pass the syntax check, the sanitized
     * statement must have no collected errors, and the command factory must build commands from
     * it. The first FindCommand or CursorShellCommand with a collection source decides the name.
     * Any exception also yields an empty string, so callers test for blank rather than null.
     */
    private String getCollectionAtCursor() {
        try {
            Point selRange = getSelectionOrCaret();
            String content = editor.getViewer().getTextWidget().getText();
            if (!content.trim().isEmpty() && !hasSyntaxErrors(content)) {
                String stmt = getStatementAt(selRange, content);
                if (!stmt.trim().isEmpty() && !hasSyntaxErrors(stmt)) {
                    String sanitized = StringUtils2.sanitize(stmt);
                    boolean relaxed = needsRelaxedParse(sanitized);
                    List errors = collectErrors(sanitized, relaxed);
                    if (!errors.isEmpty()) {
                        return "";
                    } else if (Strings.nullToEmpty(sanitized).trim().isEmpty()) {
                        return "";
                    } else {
                    ExecuteCommand cmd = new ExecuteCommand(sanitized, relaxed, false);
                    if (cmd.getStatements().isEmpty()) {
                        return "";
                    } else {
                        List<ShellCommand> commands = shellSession.getCommandFactory().buildCommands(cmd);
                        if (commands.isEmpty()) {
                            return "";
                        } else {
                            CollectionSource source = null;
                            for (ShellCommand shellCommand : commands) {
                              if (shellCommand instanceof FindCommand) {
                                source = ((FindCommand) shellCommand).getCollectionSource();
                              } else if (shellCommand instanceof CursorShellCommand) {
                                source = ((CursorShellCommand) shellCommand).getCollectionSource();
                              }
                              if (source != null) {
                                return source.getCollectionName();
                              }
                            }
                            return "";
                        }
                    }
                }
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

	/**
	 * With no selection, selects the whole statement under the caret. The range end is inclusive,
	 * hence the + 1, so a range 10..25 selects 16 characters. restoreCaret is set so that hiding
	 * the builder collapses this selection again. The builder then gets the current database and,
	 * when one is found, the collection at the caret.
	 */
	private void showQueryBuilder() {
	    StyledText sourceText = getEditor().getViewer().getTextWidget();
	    if (getConnection() != null) {
	        this.queryBuilder.setDatabaseContext(getConnection().resolveDatabase(this.database, true, true));
	    }
    	Point selRange = sourceText.getSelection();
    	if (selRange.x == selRange.y) {
    	    boolean relaxedParse = needsRelaxedParse(sourceText.getText());
            List<StatementRange> ranges = ShellCommandParser.parse(sourceText.getText(), relaxedParse).stream()
    				.filter(b -> b.contains(selRange)).collect(Collectors.toList());
    		if (!ranges.isEmpty()) {
    			sourceText.setSelectionRange(ranges.get(0).start,
    					ranges.get(0).end - ranges.get(0).start + 1);
    		}
			restoreCaret = true;
    	}
    	QueryBuilderPanel builder = queryBuilder;
    	builder.setDatabase(database);
    	String collection = getCollectionAtCursor();
    	if (!StringUtils.isBlank(collection)) {
    		builder.setCollection(collection);
    	}
	}

    /**
     * Flips the flag, updates the button label, shows or hides the panel, relays out the outer
     * split and saves the tab state. On hiding, a selection made by showQueryBuilder is collapsed
     * to its start.
     */
    public void toggleQueryBuilder() {
        queryBuilderVisible = !queryBuilderVisible;
        visualBuilderItem.setText(queryBuilderVisible ? "Hide Visual Query Builder" : "Show Visual Query Builder");
        queryBuilder.setVisible(queryBuilderVisible);
    	StyledText sourceText = getEditor().getViewer().getTextWidget();
		if (queryBuilderVisible) {
			showQueryBuilder();
		} else {
			if (restoreCaret) {
				Point selRange = sourceText.getSelection();
				if (selRange.x != selRange.y) {
					sourceText.setSelection(selRange.x, selRange.x);
				}
			}
			restoreCaret = false;
		}
		splitter.layout(true, true);
		saveState();
    }

    public boolean isQueryBuilderVisible() {
        return queryBuilderVisible;
    }

	/**
	 * Flips the mode, writes it to the global shell settings and saves the tab state; the icon is
	 * swapped only on macOS in dark mode.
	 */
	final void toggleRetainTabs() {
		retainTabs = !retainTabs;
        retainTabsItem.setSelection(retainTabs);

		if (Platform.isMac() && ThemeSettings.INSTANCE.isDarkModeActive()) {
		    retainTabsItem
					.setImage(retainTabs ? ImageLoader
							.getImage("/t3/utils/fc/16x16/retain_previous_tabs_DMActive.png") : ImageLoader
							.getImage("/t3/utils/fc/16x16/retain_previous_tabs_gt.png"));
		}
		AppSettings.getInstance().getShellSettings().setRetainPreviousTabs(retainTabs);
        Logger.debug("retainPreviousResultTabs = " + retainTabs);
        saveState();
	}

	final void toggleRawShell() {
		rawShellMode = !rawShellMode;
        rawShellItem.setSelection(rawShellMode);

		if (Platform.isMac() && ThemeSettings.INSTANCE.isDarkModeActive()) {
		    rawShellItem
					.setImage(rawShellMode ? ImageLoader
							.getImage("/t3/utils/fc/16x16/shell_tn_DMActive.png") : ImageLoader
							.getImage("/t3/utils/fc/16x16/shell_tn.png"));
		}
        AppSettings.getInstance().getShellSettings().setRawShellMode(rawShellMode);
        Logger.debug("showRawShellOutput = " + rawShellMode);
        saveState();
	}

	final void commentLines() {
        TextUtils.toggleLineComment(editor.getViewer().getTextWidget(), "//");
    }

	/**
	 * Same flow as the other toggles, but the tab state is saved before the global setting is
	 * written.
	 */
	final void toggleAutoActivation() {
		autoActivate = !autoActivate;
		autoActivateItem.setSelection(autoActivate);
		this.saveState();
		AppSettings.getInstance().getShellSettings().setAutoActivation(autoActivate);
		Logger.debug("intelliShellAutoActivationStatus = " + autoActivate);


	}

	/**
	 * The formatter returns the new text and caret; a null pair or null text leaves the editor
	 * unchanged. The final setSelection collapses any selection to the caret.
	 */
	final void formatScript() {
		StyledText sourceText = editor.getViewer().getTextWidget();
		Pair<String, Integer> pair = blockFinder.format(sourceText
				.getText(), sourceText.getCaretOffset());
		if (pair != null) {
			String text = pair.getFirst();
			Integer caret = pair.getSecond();
			if (text != null) {
				sourceText.setText(text);
				if (caret != null) {
					sourceText.setCaretOffset(caret);
				}
				sourceText.setSelection(sourceText.getCaretOffset());
			}
		}
	}

	/**
	 * TAB calls this when nothing is selected and indentText when a selection exists; Shift+TAB
	 * chooses between outdentText and dedentText the same way.
	 */
	private void indentOrTab() {
		TextActions.insertIndent(editor.getViewer().getTextWidget());
	}
	private void indentText (){
		TextActions.indentLines(editor.getViewer().getTextWidget());
	}
	private void outdentText (){
		TextActions.removeIndent(editor.getViewer().getTextWidget());
	}

	private void dedentText (){
		TextActions.unindentLines(editor.getViewer().getTextWidget());
	}

	private void attachEditorMenu() {
		final Menu menu = editor.getContextMenu();
		menu.addMenuListener(new ContextMenuListener(this, menu));
	}

	/**
	 * Clears the restart link text and relays out the host so that the empty link takes no space.
	 */
	private void resetStatus() {
		status = ShellStatus.NONE;
		restartLink.setText("");
		queryBuilderHost.layout();
	}

    /**
     * Passes onShellTerminated to the session, which is how a process exit reaches this composite.
     */
    private ShellSession createShellSession(ShellEndpoint shell) {
        return new ShellSession(getConnection(), database, this::onShellTerminated, shell, connectionSupplier);
	}

	/**
	 * Splits on LF or CRLF, drops every line that contains ".dbshell" and rejoins with LF; three
	 * lines with one match become two, and the line count is updated to two.
	 */
	private ShellContext removeDbshellLines(ShellContext output) {
	  List<String> lines = new ArrayList(Arrays.asList(output.getText().split("\\r?\\n")));
	  lines.removeIf(s -> s.contains(".dbshell"));
	  String newText = Joiner.on('\n').join(lines);
	  return new ShellContext(newText, lines.size(), output.getServerInfo(), output.hasFailed());
	}

	/**
	 * Destroys the old session, shows "Connecting..." and blocks until the launcher returns an
	 * endpoint; a null endpoint only produces a warning. The new session is started through
	 * startAsync, whose showConnectionOutput builds a new runner. The runnable then gives the
	 * existing holder a new executor, so completion also uses the new session, before re-enabling
	 * the editor and toolbar on the UI thread. The holder created by connect() must already exist.
	 */
	final void restartShell() {
	    if (shellSession != null) {
	        shellSession.destroy();
        }
		TextCommand outputCommand = createStatusOutput("Connecting...", "<connect>");
		showResult(outputCommand);
		Connection3 connection = getConnection();
        ShellEndpoint shell = (ShellEndpoint) ShellLauncher.getInstance().prepare(getShell(), connection.getConnectionDetails()).get();
        if (shell == null) {
            DialogUtils.openWarning(getShell(), "Unable to restart shell", "IntelliShell could not be restarted.");
            return;
        }
        shellSession = createShellSession(shell);
		startAsync(() -> {
			StatementExecutor statementExecutor = new StatementExecutor(shellSession.getEvaluator());
			shellSessionHolder.setExecutor(statementExecutor);
			TabFolderUtils.runOnUiThread(this, () -> {
				shellReady = true;
				editor.setEnabled(true);
				ToolItem[] items = toolBar.getItems();
				for (ToolItem item : items) {
					item.setEnabled(true);
				}
				updateRunButtons();
				resetStatus();
				showEditorPanel();
				layout(true, true);
				editor.setFocus();
			});
		}, err -> {
            if (err != null) {
                TabFolderUtils.runOnUiThread(this, () ->
                    DialogUtils.showException(getShell(), "Unable to restart shell", (Exception) err));
            }
		});
	}

	/**
	 * Uses a zero-width range at the caret, so executeAt takes the statement that contains or
	 * touches the caret.
	 */
	final void executeAtCursor() {
		if (!connected || executing) {
			return;
		}
		int offset = editor.getViewer().getTextWidget().getCaretOffset();
        executeAt(new Point(offset, offset), ExecuteMode.EXECUTE_AT_CURSOR);
	}

	/**
	 * An empty selection runs the statement at the caret; otherwise the selected range decides
	 * which statements run.
	 */
	private void executeCursorOrSelection() {
	    if (!connected || executing) {
	      return;
	    }
        Point range = editor.getViewer().getTextWidget().getSelection();
        boolean singleStatement = range.x == range.y;
        executeAt(range, singleStatement ? ExecuteMode.EXECUTE_AT_CURSOR : ExecuteMode.EXECUTE_SELECTION);
	}

    /**
     * Checks the whole editor text first and then the extracted statement, because a syntax error
     * anywhere in the script stops the statement ranges from being trusted. The range width
     * decides both the wording of the messages and the flags passed to runQueries.
     */
    private void executeAt(Point range, ExecuteMode mode) {
		String content = editor.getViewer().getTextWidget().getText();
		if (StringUtils3.isBlank(content) || hasSyntaxErrors(content)) {
            showNoExecutableCommands(mode);
			return;
		}
		String statement = getStatementAt(range, content);
		if (!StringUtils3.isBlank(statement) && !hasSyntaxErrors(statement)) {
		  boolean singleStatement = range.x == range.y;
		  runQueries(mode, statement, singleStatement ? "statement at the current cursor position" : "selection",
		      singleStatement, true);
		} else {
            showNoExecutableCommands(mode);
		}
	}

    /**
     * An empty selection is replaced by a zero-width range at the caret offset; a real selection
     * is returned unchanged.
     */
    private Point getSelectionOrCaret() {
        Point range = editor.getViewer().getTextWidget().getSelection();
        boolean singleStatement = range.x == range.y;
        if (singleStatement) {
          int offset = editor.getViewer().getTextWidget().getCaretOffset();
          range.x = offset;
          range.y = offset;
        }
        return range;
    }

	/**
	 * When a statement ends on an EOF or terminator token, moves the end of
	 * the block back to the last token before such tokens.
	 *
	 * @param block
	 * @param stream
	 */
	private void extendTokenRange(StatementRange block,
			CommonTokenStream stream) {
		// For each statement whose stop token is EOF or one of the two other listed token types,
		// walks back through the token stream to the nearest token of another type and moves
		// block.end to its stop index. The block end is overwritten for each such statement, so
		// the last one wins. If no earlier token qualifies, the end keeps its parsed value.
		for (StatementContext ctx : (List<StatementContext>) block.getStatements()) {
			Token stop = ctx.getStop();
			if (stop != null
					&& (stop.getType() == Token.EOF
							|| stop.getType() == 105
							|| stop.getType() == 2)) {
				for (int i = stop.getTokenIndex() - 1; i >= 0; i--) {
					Token tok = stream.get(i);
					if (tok.getType() == Token.EOF
							|| tok.getType() == 105
							|| tok.getType() == 2) {
						continue;
					} else {
						block.end = tok.getStopIndex();
						break;
					}
				}
			}
		}
	}

    /**
     * Returns the source text of the statements in the first parsed blocks that contain the range.
     * When no block contains the range, it uses the first block that touches it, and it returns an
     * empty string when none does.
     */
    private String getStatementAt(Point selRange, String source) {
        boolean relaxedParse = needsRelaxedParse(source);
        List<StatementRange> ranges = ShellCommandParser.parse(source, relaxedParse);
		// keep a token stream to fix the selections if needed
		ShellLexer shellLexer = new ShellLexer(new ANTLRInputStream(source));
		// Removing the console listener keeps lexer and parser errors off standard error; this
		// parse only serves to fill the token stream.
		shellLexer.removeErrorListener(ConsoleErrorListener.INSTANCE);
		CommonTokenStream tokenStream = new CommonTokenStream(shellLexer);
		ShellParser shellParser = new ShellParser(tokenStream);
		shellParser.removeErrorListener(ConsoleErrorListener.INSTANCE);
		// parse once so the token stream is filled
		shellParser.script();
    	for (StatementRange block : ranges) {
			extendTokenRange(block, tokenStream);
		}
		List<StatementContext> tokens = ranges.stream()
				.filter(b -> b.contains(selRange)).flatMap(x -> x
						.getStatements()
						.stream()).collect(Collectors.toList());
		if (!tokens.isEmpty()) {
			return textSpan(tokens, source);
		} else {
			for (StatementRange block : ranges) {
				if (block.touches(selRange)) {
					return textSpan(block.getStatements(), source);
				}
			}
		}
		return "";
	}

	/**
	 * Takes the smallest start index and the largest stop index over all statements and returns
	 * that inclusive span. A missing start counts as 0 and a missing stop as the last character;
	 * statements 4..10 and 12..20 give substring(4, 21).
	 */
	private String textSpan(List<StatementContext> tokens, String source) {
		int start = Integer.MAX_VALUE;
		int stop = Integer.MIN_VALUE;
		for (StatementContext tok : tokens) {
			start = Math.min(
					tok.getStart() == null ? 0 : tok.getStart().getStartIndex(),
					start);
			stop = Math.max(
					tok.getStop() == null ? source.length() - 1 : tok
							.getStop().getStopIndex(), stop);
		}
		return source.substring(start, stop + 1);
	}

	final void executeScript() {
	    executeText(editor.getViewer().getTextWidget().getText(), ExecuteMode.EXECUTE_SCRIPT);
	}

	/**
	 * With nothing selected, the whole script is run instead.
	 */
	final void executeSelection() {
	    String selectedText = editor.getViewer()
				.getTextWidget().getSelectionText();
		if (!StringUtils3.isEmpty(selectedText)) {
	        executeText(selectedText, ExecuteMode.EXECUTE_SELECTION);
		} else {
		    executeScript();
		}
	}

	/**
	 * Only EXECUTE_SCRIPT is labelled "script" in the messages; a selection is labelled
	 * "selection".
	 */
	private void executeText(String text, ExecuteMode mode) {
	    if (!connected || executing) {
	      return;
	    }
	    if (StringUtils3.isBlank(text) || hasSyntaxErrors(text)) {
	        showNoExecutableCommands(mode);
	        return;
	    }
		boolean isMultiLineSelection = mode != ExecuteMode.EXECUTE_SCRIPT;
		runQueries(mode, text, isMultiLineSelection ? "selection" : "script", true, false);
	}

    /**
     * Sanitizes the text and picks strict or relaxed lexing. It then collects errors and shows
     * them instead of running when there are any. Otherwise it logs the run and hands both the
     * original text, used for history, and the sanitized text, used for execution, to
     * executeAsync.
     */
    private void runQueries(ExecuteMode mode, String text, String source, boolean isMultiLineSelection,
        boolean atCursor) {
        String sanitized = StringUtils2.sanitize(text);
        boolean relaxedParse = needsRelaxedParse(sanitized);
        List errors = collectErrors(sanitized, relaxedParse);
        if (!errors.isEmpty()) {
            showScriptErrors(sanitized, source, errors, isMultiLineSelection, atCursor);
            return;
        }
        Analytics.INSTANCE.logExecutedQueryInIntelliShell(mode.toString(), rawShellMode, retainTabs,
            AppSettings.getInstance().getDefaultViewMode().toString());
        executeAsync(text, sanitized, relaxedParse);
    }

    /**
     * Relaxed lexing is chosen only when the strict parse has errors and the relaxed parse has
     * strictly fewer. Three strict errors against one relaxed error choose relaxed; equal counts
     * keep strict; no strict errors skip the second parse.
     */
    private boolean needsRelaxedParse(String text) {
      boolean relaxedParse = false;
      List errors = collectErrors(text, false);
      if (!errors.isEmpty()) {
        // check if relaxed lexing generates fewer errors
        List errorsRelaxed = collectErrors(text, true);
        if (errors.size() > errorsRelaxed.size()) {
          relaxedParse = true;
        }
      }
      return relaxedParse;
    }

    /**
     * Picks the title and message by mode; any mode other than cursor or selection gets the script
     * wording.
     */
    public void showNoExecutableCommands(ExecuteMode mode) {
        String title = "Script contains no executable commands";
        String status = "The script you are attempting to execute contains no executable commands.";
        if (ExecuteMode.EXECUTE_AT_CURSOR.equals(mode)) {
            title = "No executable commands at cursor";
            status = "There are no executable commands at the current cursor position.";
        } else if (ExecuteMode.EXECUTE_SELECTION.equals(mode)) {
            title = "Selection contains no executable commands";
            status = "The selection you are attempting to execute contains no executable commands.";
        }
        DialogUtils.openInformation(getShell(), title, status);
    }

    // check for script errors and display an error message if needed, returns true if there are errors
    public boolean showScriptErrors(String script, String source, List allErrors, boolean isSingleError,
        boolean isMultiLine) {
        if (!allErrors.isEmpty()) {
            // Limit number of lines and errors for readability
            List<String> lines = Splitter.on('\n').splitToList(script);
            int limit = 10;
            if (lines.size() > limit) {
                lines = new ArrayList(lines.subList(0, limit));
                lines.add("...");
            }
            if (allErrors.size() > limit) {
                List fewErrors = new ArrayList(allErrors.subList(0, limit));
                fewErrors.add("...");
                allErrors.clear();
                allErrors.addAll(fewErrors);
            }
            DialogUtils.openWarning(getShell(), "Script contains errors", "The " + source + (isMultiLine ? (":\n\n"
                + Joiner.on('\n').join(lines) + "\n\n") : " ") + "cannot be executed"
                + " as " + (isSingleError ? "it contains" : "they contain") + " the following "
                + StringUtils3.pluralize("error", allErrors.size()) + ":\n\n" + Joiner.on('\n').join(allErrors));
        }
        return !allErrors.isEmpty();
    }

  /**
   * Errors come from two sources into one list: the parser's error listener during script(), then
   * an ErrorWalker pass over the finished tree.
   */
  private List collectErrors(String text, boolean relaxedParse) {
    ShellLexer lexer = new ShellLexerFactory(text).relaxed(relaxedParse).createLexer();
    ShellParser parser = new ShellParserFactory(lexer).createParser();
    List allSyntaxErrors = new ArrayList();
    parser.addErrorListener(new ErrorCollector(this, allSyntaxErrors));
    ParseTreeWalker.DEFAULT.walk(new ErrorWalker(this, allSyntaxErrors), parser.script());
    return allSyntaxErrors;
  }

    /**
     * Returns true when the parser (relaxed where needsRelaxedParse chooses it) reports a syntax
     * error, or the SyntaxCheckWalker counts an error or a warning.
     */
    private boolean hasSyntaxErrors(String text) {
        // needsRelaxedParse parses the text once or twice, so this check runs up to three parses
        // of the same text; warnings block execution just as errors do.
        ShellParser shellParser = new ShellParserFactory(new ShellLexerFactory(text).relaxed(needsRelaxedParse(text)).createLexer()).createParser();
        // Single-element arrays let the walker raise the counts from inside its callbacks.
        final int[] nrOfErrors = new int[]{0};
        final int[] nrOfWarnings = new int[]{0};
        ParseTreeWalker.DEFAULT.walk(new SyntaxCheckWalker(this, nrOfErrors, nrOfWarnings), shellParser.script());
        return shellParser.getNumberOfSyntaxErrors() != 0 || nrOfWarnings[0] != 0 || nrOfErrors[0] != 0;
    }

	/**
	 * Returns before beginCancellable when the sanitized text is blank, so no cancel tab appears.
	 * The id is captured before the command runs; when results reach the UI thread after a cancel
	 * or a newer run has bumped executionId, they are dropped. Each delivered batch also adds the
	 * trimmed original text to the shared history. Errors are shown without the id check.
	 */
	private void executeAsync(final String originalText, String source, boolean relaxedParse) {
		if (StringUtils3.isBlank(source)) {
			return;
		}
		beginCancellable();
		final int id = ++executionId;
		executor.execute(new ExecuteCommand(source, relaxedParse, rawShellMode), (Consumer<List>) commandResults -> {
			TabFolderUtils.runOnUiThread(this, () -> {
				if (id != executionId) {
					return;
				}
				for (Object result : commandResults) {
					showResult((CommandBase) result);
              }
              queryHistory.add(new HistoryEntry(originalText.trim(), Instant.now()));
			  });
		}, (Consumer<Exception>) error -> {
			TabFolderUtils.runOnUiThread(this, () -> showExecutionError(error));
		});
	}

    /**
     * Logs the error, shows it and ends the execution, which removes the cancel tab and re-enables
     * the run buttons.
     */
    public void showExecutionError(Exception error) {
        Logger.debug(error, "Execution error");
        DialogUtils.openError(getShell(), "Unable to execute commands", "Unable to execute the selected commands",
            error);
        endExecution();
    }

	final void activateResults() {
		TabFolderUtils.focusTabFolder(resultTabs);
	}

  /**
   * Returns null when no tab is selected, the tab is disposed, or its control is not a docs view,
   * as with the text and raw output tabs built from a plain Composite.
   */
  public BaseDocsView getCurrentResultView() {
    CTabItem tabItem = resultTabs.getSelection();
    if (tabItem == null || tabItem.isDisposed()) {
      return null;
    }
    if (tabItem.getControl() instanceof BaseDocsView) {
      return (BaseDocsView) tabItem.getControl();
    }
    return null;
  }

	@Override
	public void exportDocuments() {
		BaseDocsView documentsView = getCurrentResultView();
		if (documentsView instanceof Exportable) {
			((Exportable) documentsView).exportDocuments();
		} else {
		    DialogUtils.openWarning(getShell(), "Export", "No exportable results");
		}
	}

  /**
   * The window's actions are updated even when the current tab cannot export.
   */
  @Override
    public void prepareExport(ExportInfo options) {
        BaseDocsView documentsView = getCurrentResultView();
        if (documentsView instanceof Exportable) {
            ((Exportable) documentsView).prepareExport(options);
        }
        appWindow.updateActions();
    }

	private Composite createResultContainer(Composite resultTabs) {
		Composite grid = new Composite(resultTabs, SWT.NONE);
	    GridData layoutData = GridDataBuilder.fillDefaults().grab(true, true).create();
		grid.setLayoutData(layoutData);
		GridLayout layout = LayoutBuilder.fillDefaults().margins(0, 0).create();
		grid.setLayout(layout);
		return grid;
	}

	/**
	 * A command with a new batch id starts a new batch, which clears all tabs unless retainTabs is
	 * on and results were already shown. resultsShown is set only once connected, so the startup
	 * tabs are always cleared by the first real batch. Command types are tested in the order
	 * written, and the first match builds the tab. The first command of a batch gets its tab
	 * selected. A command marked last ends the execution.
	 */
	private void showResult(CommandBase command) {
	    if (this.resultTabs.isDisposed()) {
	        return;
	    }

	    UUID sessionId = command.getSource().getBatch().getId();
        UUID prevSessionId = this.sessionId;
	    boolean first = !sessionId.equals(this.sessionId);
	    if (first) {
			this.sessionId = sessionId;
	    	if (!retainTabs || !resultsShown) {
				clearResultTabs();
			}
		}
	    if (connected) {
			resultsShown = true;
		}

		// Tab tooltips show at most the first 10 lines of the command's script.
		final int maxLen = 10;
		if (command instanceof ShellOutputCommand) {
	        ShellOutputCommand shellOutput = (ShellOutputCommand) command;
	        CTabItem item = TabFolderUtils.createTab(resultTabs, SWT.CLOSE);
	        item.setText(" " + shellOutput.getTitle());
	        item.setToolTipText(StringUtils3.truncateLines(maxLen, true, shellOutput.getSource().getScript()));

			LiveCollectionView outputTab = new ScriptOutputTab(this,
	        		resultTabs, appWindow.getServices(), getConnection(), AppSettings
	                        .getInstance().getDefaultViewMode());
	        outputTab.setDuration(shellOutput.getDuration());
	        CollectionSource source = shellOutput.getCollectionSource();
	        // The output tab's collection source is pointed at this tab's current database and
	        // connection before it is used.
	        source.setDatabaseName(database);
	        source.setConnection(getConnection());
	        outputTab.setSource(getConnection(), source);
			outputTab.setReadOnly(true);
            outputTab.setOutputTitle("IntelliShell output");

	        item.setControl(outputTab);

	        if (first) {
				resultTabs.setSelection(item);
	            appWindow.setResultActionsEnabled(true, getShell());
                outputTab.setFocusReturnControl(editor.getViewer().getTextWidget());
			}
		} else if (command instanceof LiveCursorCommand) {
	        LiveCursorCommand cursorCommand = (LiveCursorCommand) command;
	        CTabItem item = TabFolderUtils.createTab(resultTabs, SWT.CLOSE);
	        item.setText(" " + cursorCommand.getTitle());
	        item.setToolTipText(StringUtils3.truncateLines(maxLen, true, cursorCommand.getSource().getScript()));
			LiveCursorView outputTab = new CursorOutputTab(this, resultTabs, cursorCommand.getCursor(),
					cursorCommand.getAggregateQuery(), appWindow.getServices(), AppSettings.getInstance().getDefaultViewMode(), item);
			outputTab.setConnection(getConnection());
			outputTab.setReadOnly(true);
			outputTab.setDuration(cursorCommand.getDuration());
			item.setControl(outputTab);
			if (first) {
				resultTabs.setSelection(item);
				 appWindow.setResultActionsEnabled(true, getShell());
                outputTab.setFocusReturnControl(editor.getViewer().getTextWidget());
			}
		} else if (command instanceof DocumentsCommand) {
	        DocumentsCommand documentsCommand = (DocumentsCommand) command;
	        CTabItem item = TabFolderUtils.createTab(resultTabs, SWT.CLOSE);
	        item.setText(" " + documentsCommand.getTitle());
	        item.setToolTipText(StringUtils3.truncateLines(maxLen, true, documentsCommand.getSource().getScript()));
	        StaticDocumentsView outputTab = new DocumentsOutputTab(this,
	        		resultTabs, appWindow.getServices(), AppSettings
	                        .getInstance().getDefaultViewMode());
			outputTab.setReadOnly(true);
            outputTab.setOutputTitle("IntelliShell Output");
	        outputTab.setDuration(documentsCommand.getDuration());
	        outputTab.showDocuments(documentsCommand.getDocuments());
	        item.setControl(outputTab);
	        if (first) {
				resultTabs.setSelection(item);
                appWindow.setResultActionsEnabled(true, getShell());
                outputTab.setFocusReturnControl(editor.getViewer().getTextWidget());
			}
		} else if (command instanceof StaticArrayCommand) {
	        StaticArrayCommand arrayCommand = (StaticArrayCommand) command;
	        CTabItem item = TabFolderUtils.createTab(resultTabs, SWT.CLOSE);
	        item.setText(" " + arrayCommand.getTitle());
	        item.setToolTipText(StringUtils3.truncateLines(maxLen, true, arrayCommand.getSource().getScript()));
			StaticArrayView arrayView = new ArrayOutputTab(this, resultTabs, appWindow.getServices(), AppSettings
					.getInstance().getDefaultViewMode(), new DbObjectConverter());
			arrayView.setReadOnly(true);
			arrayView.setOutputTitle("IntelliShell output");
			arrayView.setDuration(arrayCommand.getDuration());
			arrayView.showValues(arrayCommand.getArray());
			item.setControl(arrayView);
			if (first) {
				resultTabs.setSelection(item);
                appWindow.setResultActionsEnabled(true, getShell());
                arrayView.setFocusReturnControl(editor.getViewer().getTextWidget());
			}
	    } else if (command instanceof RawTextCommand) {
	        RawTextCommand rawCommand = (RawTextCommand) command;
	        boolean showTab = !StringUtils3.isEmpty(rawCommand.getRawText());
	        // An empty raw output still gets a tab when the batch has a single statement and this
	        // is its first command.
	        boolean showEmpty = rawCommand.getSource().getStatementCount() == 1 && first;
	        if (showTab || showEmpty) {
	            CTabItem item = TabFolderUtils.createTab(resultTabs, SWT.CLOSE);
	            item.setText(" " + rawCommand.getTitle());
	            item.setToolTipText(StringUtils3.truncateLines(maxLen, true, rawCommand.getSource().getScript()));
	            Composite grid = createResultContainer(resultTabs);
	            SourceEditor preview = new SourceEditor(grid, SWT.BORDER, EditorLanguage.MEGASHELL, 10);
	            preview.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
	            preview.getViewer().getTextWidget().setText(Strings.nullToEmpty(rawCommand.getRawText()));
	            StatusLine status = new StatusLine(
	                    TabFolderUtils.createStatusArea(grid, 1), SWT.NONE);
	            status.getDurationLabel().setDuration(rawCommand.getDuration());
	            item.setControl(grid);

	            if (first) {
	                resultTabs.setSelection(item);
	                appWindow.setResultActionsEnabled(false, getShell());
	            }
			} else {
				// No tab was made, so the previous batch id is restored; a later command of the
				// same batch then still counts as first and has its tab selected.
				this.sessionId = prevSessionId;
			}
	    } else if (command instanceof TextCommand) {
	        TextCommand textCommand = (TextCommand) command;
	        boolean showTab = !StringUtils3.isEmpty(textCommand.getOutput().getText());
            // Unlike the raw case, an empty text output gets a tab for a single-statement batch
            // whether or not it is the first command.
            boolean showEmpty = textCommand.getSource().getStatementCount() == 1;
	        if (showTab || showEmpty) {
	            CTabItem item = TabFolderUtils.createTab(resultTabs, SWT.CLOSE);
	            item.setText(" " + textCommand.getTitle());
	            item.setToolTipText(StringUtils3.truncateLines(maxLen, true, textCommand.getSource().getScript()));
	            Composite grid = createResultContainer(resultTabs);
                SourceEditor preview = new SourceEditor(grid, SWT.BORDER, EditorLanguage.MEGASHELL, 10);
	            preview.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
                preview.getViewer().getTextWidget().setData("@@_3T_COMPONENT_ID_@@", "INTELLISHELL_RAW_OUTPUT_TEXT");
                preview.getViewer().getTextWidget().setText(Strings.nullToEmpty(textCommand.getOutput().getText()));
    	        preview.addEditorListener(new RawOutputListener(this));
	            StatusLine status = new StatusLine(
	                    TabFolderUtils.createStatusArea(grid, 1), SWT.NONE);
	            status.getDurationLabel().setDuration(textCommand.getDuration());
	            item.setControl(grid);

	            if (first) {
	                resultTabs.setSelection(item);
					appWindow.setResultActionsEnabled(false, getShell());
				}
			}
		}
		// Commands carrying shell output also carry server status, which handleStatus uses to
		// refresh the host, database and user bar.
		if (command.hasOutput()) {
			handleStatus(command.getOutput());
		}
		if (command.getSource().isLast()) {
			endExecution();
		}
		// On Linux the folder is packed and redrawn, then laid out again and focused in a later UI
		// turn; the editor takes focus only while the shell is ready.
		if (Platform.isLinux()) {
			resultTabs.pack();
			resultTabs.getParent().redraw();
			TabFolderUtils.runOnUiThread(resultTabs, () -> {
				resultTabs.getParent().layout(true, true);
				if (shellReady) {
				    editor.setFocus();
				}
			});
		} else {
            if (shellReady) {
                editor.setFocus();
            }
		}
	}

	/**
	 * Marks the execution as running, disables the run buttons and replaces any old cancel tab
	 * with a progress tab. Confirming the dialog (choice 0) bumps executionId so pending results
	 * are dropped, sets restartRequested so that the coming termination restarts the shell,
	 * destroys the session and ends the execution. The confirmation can be suppressed under the
	 * key cancel_warning_intellishell.
	 */
	private void beginCancellable() {
		executing = true;
		updateRunButtons();
		if (cancelTab != null && !cancelTab.isDisposed()) {
			cancelTab.dispose();
		}

        String dontAskAgainKey = "cancel_warning_intellishell";
        String dialogTitle = "Discard Operation",
               dialogMessage = "IntelliShell runs on top of a mongo shell process. To discard your current operation, the underlying mongo shell process will be terminated and relaunched.\n\nPlease note that this may not actually cancel the current operation on the server. Please consider using Dataforge's Current Operations monitor to explicitly kill long-running, discarded operations.";
        String[] dialogButtons = { "Discard Operation", IDialogConstants.CANCEL_LABEL };

        cancelTab = TabFolderUtils.createProgressTab(resultTabs, true, false, () -> {
			if (DialogUtils.openConfirmation(getShell(), dialogTitle, dialogMessage, MessageDialog.QUESTION, dontAskAgainKey, dialogButtons,
			        0, 1) != 0) {
				return;
			}
			if (!TabFolderUtils.isDisposed(cancelTab)) {
				cancelTab.dispose();
			}
			executionId++;
            restartRequested = true;
			shellSession.destroy();
			endExecution();
		});
		resultTabs.setSelection(cancelTab);
	}
	/**
	 * Safe to call more than once: the cancel tab is disposed only if it still exists, and the
	 * field is then cleared.
	 */
	private void endExecution() {
		executing = false;
		if (cancelTab != null && !cancelTab.isDisposed()) {
			cancelTab.dispose();
		}
		cancelTab = null;
		updateRunButtons();
	}

	/**
	 * The run buttons are enabled only while the shell is ready and idle; the selection button
	 * also needs selected text.
	 */
	private void updateRunButtons() {
	    if (shellReady && !executing) {
	        enableRunButtons();
	    } else {
	        disableRunButtons();
	    }
	}

	private void enableRunButtons() {
	    executeScriptItem.setEnabled(true);
	    executeCursorItem.setEnabled(true);

	    boolean selected = !editor.getViewer().getTextWidget().getSelectionText().isEmpty();
	    executeSelectionItem.setEnabled(selected);
	}

	private void disableRunButtons() {
	    executeScriptItem.setEnabled(false);
	    executeCursorItem.setEnabled(false);
	    executeSelectionItem.setEnabled(false);
	}

	/**
	 * Disposes every result tab, including any open cancel tab.
	 */
	public void clearResultTabs() {
		CTabItem[] items = resultTabs.getItems();
		for (CTabItem item : items) {
			item.dispose();
		}
	}

    /**
     * While the shell is not ready, only the connecting panel is shown. With valid server info,
     * changes to host, database or user are logged and stored, and an empty host keeps the
     * previous one. Otherwise the database is cleared, and the host too when the session is
     * remote. For example a switch from "test" to "admin" marks a change, and only a change
     * refreshes the info bar on the UI thread and saves the tab state.
     */
    private void handleStatus(ShellContext status) {
        if (!shellReady) {
            showConnectingPanel();
            return;
        }
        if (status == null) {
            return;
        }
        boolean changed = false;
        ServerInfo serverInfo = status.getServerInfo();
        if (serverInfo != null && serverInfo.isOk()) {
            String server = describeConnection(serverInfo);
            String db = serverInfo.getDatabase();
            String user = serverInfo.getUser();

            if (!Objects.equals(server, currentHost)) {
                Logger.debug("Connection has changed from '" + currentHost + "' to '" + server + "'.");
                if (Strings.isNullOrEmpty(serverInfo.getHost())) {
                    // without a host, keep the previous one
                    server = currentHost;
                }
                changed = true;
            }
            if (!Objects.equals(db, database)) {
                Logger.debug("Database has changed from '" + database + "' to '" + db + "'.");
                changed = true;
            }
            if (!Objects.equals(user, currentUser)) {
                Logger.debug("User has changed from '" + currentUser + "' to '" + user + "'.");
                changed = true;
            }
            this.currentHost = server;
            this.database = db;
            this.currentUser = user;
            // Keeps the session's idea of the current database in step with the one the shell
            // reported.
            shellSession.setCurrentDatabase(database);
        } else {
            Logger.debug("Status not OK: " + status.getServerInfo());
            if (!Strings.isNullOrEmpty(currentHost) || database != null) {
              if (shellSession.isRemote()) {
                currentHost = "";
              }
              database = null;
              shellSession.setCurrentDatabase(database);
              changed = true;
            }
        }
        if (changed) {
          TabFolderUtils.runOnUiThread(this, () -> {
            showEditorPanel();
            updateConnectionInfo(Strings.nullToEmpty(currentHost), Strings.nullToEmpty(database), Strings.nullToEmpty(currentUser));
            connectionEditor.layout(true, true);
            queryBuilderHost.layout();
            getParent().redraw();
            saveState();
          });
        }
    }

    private void showConnectingPanel() {
		stackLayout.topControl = connectingPanel;
		queryBuilderStack.layout();
		queryBuilderHost.layout();
    }
    private void showEditorPanel() {
        stackLayout.topControl = connectionEditor;
        queryBuilderStack.layout();
        queryBuilderHost.layout();
    }

    /**
     * Builds the host, then the product name and version in parentheses, each part followed by a
     * space; host "h:1", product "P" and version "7" give "h:1 (P-7) ". When both are empty and
     * the session is not remote, the connection's display name is used instead.
     */
    private String describeConnection(ServerInfo status) {
      StringBuilder sb = new StringBuilder();
      String serverName = Strings.nullToEmpty(status.getHost()).trim();
      if (!serverName.isEmpty()) {
        sb.append(serverName);
        sb.append(" ");
      }
      String mongoVersion = Strings.nullToEmpty(status.getProductName()).trim();
      if (!mongoVersion.isEmpty()) {
        sb.append("(");
        sb.append(mongoVersion);
        String kind = Strings.nullToEmpty(status.getVersion()).trim();
        if (!kind.isEmpty()) {
          sb.append("-");
          sb.append(kind);
        }
        sb.append(") ");
      }
      if (sb.length() == 0 && !shellSession.isRemote()) {
          sb.append(getConnection().getDisplayName());
      }
      return sb.toString();
    }

	/**
	 * May be called from a non-UI thread, so the work is posted with asyncExec, and disposal is
	 * checked again because the widget can be disposed before the posted code runs. A restart
	 * requested by a cancel clears its flag before calling restartShell; otherwise the restart
	 * link is shown and every toolbar item is disabled.
	 */
	public void onShellTerminated() {
		if (isDisposed() || getDisplay().isDisposed()) {
			return;
		}
		getDisplay().asyncExec(() -> {
			if (isDisposed()) {
				return;
			}
			// shell process exited
			shellReady = false;
            if (restartRequested) {
                try {
                    restartRequested = false;
                    restartShell();
                } catch (Exception e) {
                    DialogUtils.showException(getShell(), "Unable to restart shell", e);
                }
            } else {
                // status
                status = ShellStatus.RESTART;
                restartLink.setText("The shell process has terminated. <a>Click here to restart</a>");
                showConnectingPanel();
                // toolbar
                ToolItem[] items = toolBar.getItems();
                for (ToolItem item : items) {
                    item.setEnabled(false);
                }
                // layout
                layout(true, true);
                restartLink.setFocus();
            }
		});
	}

	/**
	 * Bindings fire through the verify-key listener, which consumes the key. F9 acts only with a
	 * selection, while Ctrl+Shift+Enter calls executeSelection directly and so falls back to the
	 * whole script. TAB and Shift+TAB indent or outdent either the selection or the caret
	 * position.
	 */
	private ActionRegistry createKeyBindings() {
		ActionRegistry registry = new ActionRegistry();
		registry.key(SWT.F5).bind(this::executeScript);
		registry.key(SWT.F6).bind(this::executeAtCursor);
		registry.key(SWT.F9).bind(
                () -> { if (isTextSelected()) { executeSelection(); } });

		// accept ENTER and keypad ENTER
        registry.keyWithModifiers(SWT.MOD1, SWT.CR).bind(this::executeCursorOrSelection);
        registry.keyWithModifiers(SWT.MOD1, SWT.KEYPAD_CR).bind(this::executeCursorOrSelection);

        registry.keyWithModifiers(SWT.MOD1 | SWT.SHIFT, SWT.CR).bind(this::executeSelection);
        registry.keyWithModifiers(SWT.MOD1 | SWT.SHIFT, SWT.KEYPAD_CR).bind(this::executeSelection);

        registry.keyWithModifiers(SWT.MOD1, '/').bind(this::commentLines);
        registry.keyWithModifiers(SWT.MOD1 | SWT.SHIFT, '7').bind(this::commentLines);

		registry.keyWithModifiers(SWT.MOD3 | SWT.SHIFT, 'p')
                .bind(this::toggleRetainTabs);

		registry.keyWithModifiers(SWT.MOD3 | SWT.SHIFT, 'r')
                .bind(this::toggleRawShell);
        registry.keyWithModifiers(SWT.MOD1, 'b')
				.bind(this::toggleQueryBuilder);

        registry.keyWithModifiers(SWT.MOD1 | SWT.MOD3, 'l')
                .bind(this::formatScript);
        registry.key(SWT.TAB).bind(() -> { if (isTextSelected()) { indentText(); } else { indentOrTab(); } });
        registry.keyWithModifiers(SWT.SHIFT, SWT.TAB).bind(() -> {
            if (isTextSelected()) { dedentText(); } else { outdentText(); }
        });

		return registry;
	}

	public boolean isTextSelected() {
	    String selectedText = editor.getViewer()
				.getTextWidget().getSelectionText();
		return !selectedText.isEmpty();
	}

	/**
	 * Shows only the file name, without its directory, as the tab title; a null path leaves the
	 * title unchanged.
	 */
	public void setScriptFile(String filePath) {
		if (filePath != null) {
			setTabTitle(new File(filePath).getName());
		}
	}

	private void setTabTitle(final String tabLabel) {
		CTabItem tabItem = TabFolderUtils.findTabItem(this);
		if (tabItem != null && !tabItem.isDisposed()) {
			tabItem.setText(tabLabel);
		}
	}

	private String getTabTitle() {
		CTabItem tabItem = TabFolderUtils.findTabItem(this);
		if (tabItem == null) {
			return null;
		}
		return tabItem.getText();
	}

	@Override
	public String getDatabase() {
		return database;
	}

	@Override
	public String getLabel() {
		return collection;
	}

	@Override
	public Color getColor() {
		if (colorSupplier != null) {
			return colorSupplier.getColor();
		} else {
			return null;
		}
	}

	@Override
	public boolean isActive() {
		return appWindow.isActiveTab(this);
	}

	@Override
	public ShellMode getShellMode() {
		return ShellMode.DEFAULT;
	}

	@Override
	public String getScriptPath() {
	    return scriptPath;
	}

	/**
	 * syncExec runs saveState on the UI thread and blocks the caller until it finishes; on the UI
	 * thread itself it runs at once.
	 */
	@Override
	public void setScriptPath(String scriptPath) {
	    this.scriptPath = scriptPath;
		getDisplay().syncExec(this::saveState);
	}

	@Override
	public boolean isScriptDirty() {
		return scriptDirty;
	}

	@Override
	public void setScriptDirty(boolean dirty) {
	    this.scriptDirty = dirty;
		getDisplay().syncExec(this::saveState);
	}

	/**
	 * Unsaved editor edits count as dirty, and so does a script marked dirty whose file no longer
	 * exists on disk.
	 */
	@Override
	public boolean isDirty() {
		return editorDirty || (scriptDirty && !new File(scriptPath).exists());
	}

	@Override
	public void setEditorDirty(boolean dirty) {
	    this.editorDirty = dirty;
		getDisplay().syncExec(this::saveState);
	}

    @Override
    public void showError(final String message, final Exception ex) {
        Logger.error(ex, message);
        if (isDisposed()) {
            return;
        }
        TabFolderUtils.runOnUiThread(this, () ->
            DialogUtils.openError(getShell(), "Intellishell Script Error", message, ex));
    }

    @Override
    public boolean isUsable() {
        if (isDisposed()) {
            return false;
        }
        return true;
    }

    /**
     * Normalizes the content, records the path, then on the UI thread replaces the editor text,
     * puts the caret at the end and sets the tab title to the file name.
     */
    @Override
    public boolean loadScript(final String scriptPath, String content) throws Exception {
        if (isDisposed()) {
            return false;
        }
        final String unicodeContent = StringUtils3.normalizeContent(content);
        setScriptPath(scriptPath);
        getDisplay().syncExec(() -> {
				editor.setText(unicodeContent);
        		editor.getViewer().getTextWidget().setSelection(
        				unicodeContent.length(),
        				unicodeContent.length());
				setScriptFile(scriptPath);
		});
        return true;
    }

    @Override
    public String getScriptText() throws Exception {
        if (isDisposed()) {
            return null;
        }
        String text = editor.getText();
        return text;
    }

    /**
     * Writes the file on the calling thread and then updates the tab title on the UI thread.
     */
    @Override
    public boolean saveScript(final String scriptPath, String content) throws Exception {
        if (isDisposed()) {
            return false;
        }
        StringUtils3.writeFile(scriptPath, content);
        getDisplay().syncExec(() -> {
				setScriptFile(scriptPath);
		});
        return true;
    }

    @Override
    public void logOpenedFile(String scriptPath) {
        Analytics.INSTANCE.logOpenedFileInIntelliShell(scriptPath);
    }

	/**
	 * Returns the folder only when the results area has focus and holds at least one tab;
	 * otherwise null.
	 */
	@Override
	public CTabFolder getResultTabs() {
		if (activeLevel == TabLevel.RESULTS_TAB) {
			if (resultTabs.getItemCount() == 0) {
				return null;
			}
			return resultTabs;
		} else {
			return null;
		}
	}

	@Override
	public void refresh() {
		executeScript();
	}

	@Override
	public void resetFocusLevel() {
		activeLevel = TabLevel.TOP_LEVEL_TAB;
	}

	/**
	 * Handled only at the results level with at least one tab, where it moves to the next result
	 * tab; traverseDown moves to the previous one. Returning false leaves the move to the caller.
	 */
	@Override
	public boolean traverseUp() {
		if (isDisposed()) {
			return false;
		}
		if (activeLevel == TabLevel.TOP_LEVEL_TAB) {
			return false;
		} else if (activeLevel == TabLevel.RESULTS_TAB) {
			if (resultTabs.getItemCount() == 0) {
				return false;
			}
			resultTabs.traverse(SWT.TRAVERSE_PAGE_NEXT);
		}
		return true;
	}

	@Override
	public boolean traverseDown() {
		if (isDisposed()) {
			return false;
		}
		if (activeLevel == TabLevel.TOP_LEVEL_TAB) {
			return false;
		} else if (activeLevel == TabLevel.RESULTS_TAB) {
			if (resultTabs.getItemCount() == 0) {
				return false;
			}
			resultTabs.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
		}
		return true;
	}

    /**
     * Null database and collection entries are left out of the saved state. The style and flag
     * entries are always written, because the restoring constructor casts and unboxes them without
     * checks.
     */
    public final SavedState captureState() {
        SavedState state = new SavedState();
        state.set("style", getStyle());
        if (this.database != null) {
            state.set("database", this.database);
        }
        if (this.collection != null) {
            state.set("collection", this.collection);
        }
        saveControls(state);
        saveConnection(state);
        saveColor(state);
        saveTabSettings(state);
        saveConnectionState(state);
        saveServerDescription(state);
        saveQueryBuilderState(state);
        saveTabState(state);
        return state;
    }

    private void saveColor(SavedState state) {
        Color color = getColor();
		if (color != null) {
            state.set("color", TabFolderUtils.rgbToString(color.getRGB()));
		}
	}

    /**
     * Saves the checked state of the toolbar items; restoreTabSettings reads the same three keys
     * and syncs both the fields and the items.
     */
    private void saveTabSettings(SavedState state) {
        state.set("retainPreviousTabs", retainTabsItem.getSelection());
        state.set("rawShellMode", rawShellItem.getSelection());
        state.set("intelliShellAutoActivationStatus", autoActivateItem.getSelection());
    }
    private void restoreTabSettings(SavedState state) {
        retainTabs = ((Boolean) state.get("retainPreviousTabs")).booleanValue();
        retainTabsItem.setSelection(retainTabs);
        rawShellMode = ((Boolean) state.get("rawShellMode")).booleanValue();
        rawShellItem.setSelection(rawShellMode);
        autoActivate = ((Boolean) state.get("intelliShellAutoActivationStatus")).booleanValue();
        autoActivateItem.setSelection(autoActivate);
    }

    /**
     * Writes the handle's type as one of three names and its host and port; the replica check
     * comes first, so a handle matching both types is saved as a replica member.
     */
    private void saveServerDescription(SavedState state) {
        if (connectionSupplier != null) {
		    ConnectionHandle descriptor = (ConnectionHandle) connectionSupplier.get();
			if (descriptor instanceof DBReplicaMemberDescription) {
                state.set("serverDescription.class", "DBReplicaMemberDescription");
			} else if (descriptor instanceof DBShardedServerDescription) {
                state.set("serverDescription.class", "DBShardedServerDescription");
			} else {
                state.set("serverDescription.class", "DBServerDescription");
            }
            state.set("serverDescription.host", descriptor.getHost());
            state.set("serverDescription.port", descriptor.getPort());
        }
    }

    private void saveConnectionState(SavedState state) {
        state.saveInfoBar(connectionEditor);
    }

    /**
     * The builder is stored as collapsed, the inverse of queryBuilderVisible, so restoring toggles
     * it only when it was open.
     */
    protected void saveQueryBuilderState(SavedState state) {
        state.set("queryBuilder.collapsed", !queryBuilderVisible);
        state.saveQueryBuilder(queryBuilder);
    }

    protected void restoreQueryBuilderState(SavedState state) {
        boolean collapsed = ((Boolean) state.get("queryBuilder.collapsed")).booleanValue();
        if (!collapsed) {
            // The toggle is deferred through runAsync instead of being called directly from the
            // constructor.
            runAsync(this::toggleQueryBuilder);
        }
    }

    /**
     * Each call builds a fresh snapshot through captureState.
     */
    @Override
    public State getState() {
        return this.captureState();
    }

}
