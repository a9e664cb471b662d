package t3.utils.collectionview;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.AuthContext;
import app.utils.ClipboardUtil;
import app.utils.NamedThread;
import app.utils.QueryResultModel;
import app.utils.docsview.ActionRegistry;
import app.utils.docsview.ContextMenu;
import app.utils.docsview.DocumentEditing;
import app.utils.docsview.DocumentTree;
import app.utils.docsview.EditorActions;
import app.utils.docsview.FieldDisplayMode;
import app.utils.docsview.GridListener;
import app.utils.docsview.ResultScope;
import app.utils.docsview.ResultsGrid;
import app.utils.docsview.ViewTypeLabel;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionManager2;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.DocumentList;
import t3.utils.document.FieldType;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.json.format.JsonFormatter;
import t3.utils.jsoneditor.JsonEditorDialog;
import t3.utils.settings.AppSettings;
import t3.utils.state.State;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.tabs.BaseComposite;

/**
 * Base of a tab that shows the documents a read gives in a results grid (tree, table and JSON
 * views) under a header and a tool bar: it runs the reads (runOperation) off the UI thread, shows
 * only the result of its latest run, and keeps the view type in its saved state. The subclass
 * builds the header and the grid and says what its reads and edits do.
 */
public abstract class CollectionViewTab extends BaseComposite implements EditorActions, GridListener {
	private static final String CONNECTION_KEY = "connection.id";
	private static final String VIEW_TYPE_KEY = "viewType";

	protected final SearchHost tabContext;
	private Connection3 connection;
	protected String database;
	protected String collectionName;
	protected int pageSize;
	/** The number of documents shown (0: all). */
	protected int limit;
	/** A run is going on; a new one waits for its end. */
	protected boolean busy;
	protected boolean loading;
	protected boolean singleDocumentFound;
	protected ResultsGrid resultsGrid;
	protected final AuthContext viewOptions = new AuthContext();
	protected ViewTypeLabel viewType = ViewTypeLabel.TREE;
	protected final ViewOperations operationFactory = new ViewOperations();
	protected Composite toolbarArea;
	protected Label statusLabel;
	protected final Image blankImage = ImageLoader.getBlankImage(16, 16);
	protected final Image copyImage = ImageLoader.getImage("/t3/utils/fc/16x16/page_copy.png");
	protected final Image copyDocumentImage = ImageLoader.getImage("/t3/utils/fc/docsview/16x16/document_copy.png");
	private ToolBar viewToolBar;
	private boolean pagingVisible = true;
	private int queryId;

	protected CollectionViewTab(Composite parent, int style, SearchHost tabContext, Connection3 connection) {
		super(parent, style);
		this.tabContext = tabContext;
		this.connection = connection;
		this.pageSize = AppSettings.getInstance().getPageSize();
	}

	// ---------------------------------------------------------------- what the tab shows

	public Connection3 getConnection() {
		return connection;
	}

	public void setConnection(Connection3 connection) {
		this.connection = connection;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollectionName() {
		return collectionName;
	}

	/** The name the connection signs in with; empty without one. */
	protected String getUserName() {
		if (connection == null || connection.getCredential() == null || connection.getCredential().getName() == null) {
			return "";
		}
		return connection.getCredential().getName();
	}

	protected boolean isServerVersionAtLeast(int major, int minor, int patch) {
		return connection != null && connection.isVersionAtLeast(major, minor, patch);
	}

	/** The run whose result the tab shows; results of older runs are stale. */
	public int getQueryId() {
		return queryId;
	}

	// ---------------------------------------------------------------- building

	/** The part above the tool bar; empty here. */
	protected void createHeader(Composite parent) {
	}

	/** The tool bar: the view switch and the status; subclasses add their parts to toolbarArea. */
	protected void createTopBar(Composite parent) {
		toolbarArea = new Composite(parent, SWT.NONE);
		toolbarArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		toolbarArea.setLayout(LayoutBuilder.fillDefaults().numColumns(3).margins(2, 2).create());
		viewToolBar = new ToolBar(toolbarArea, SWT.FLAT);
		viewItem(ViewTypeLabel.TREE, () -> showTree(false));
		viewItem(ViewTypeLabel.TABLE, () -> showTable(false));
		viewItem(ViewTypeLabel.JSON, () -> showJson(false));
		statusLabel = new Label(toolbarArea, SWT.NONE);
		statusLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
	}

	private void viewItem(ViewTypeLabel type, Runnable action) {
		ToolItem item = new ToolItem(viewToolBar, SWT.RADIO);
		item.setText(type.getLabel());
		item.setData(type);
		item.addListener(SWT.Selection, e -> {
			if (item.getSelection() && type != viewType) {
				action.run();
			}
		});
	}

	/** Joins the grid to the tab: its context menu and commands come here. */
	protected void setupGrid() {
		resultsGrid.setController(this);
	}

	/** Whether the paging controls show; this tab shows all documents of a read on one page. */
	protected void setPagingVisible(boolean visible) {
		this.pagingVisible = visible;
	}

	public boolean isPagingVisible() {
		return pagingVisible;
	}

	/** Marks the view type in the view switch and enables it while no run is going on. */
	protected void updateToolbar() {
		if (viewToolBar == null || viewToolBar.isDisposed()) {
			return;
		}
		for (ToolItem item : viewToolBar.getItems()) {
			item.setSelection(item.getData() == viewType);
		}
		viewToolBar.setEnabled(!busy);
	}

	/** Ctrl+R refreshes, Shift+Del deletes the selection, while the focus is in the tab. */
	protected void installKeyBindings(CollectionViewTab tab) {
		ActionRegistry bindings = new ActionRegistry();
		bindings.bind(SWT.MOD1, 'r').perform(tab::refresh);
		bindings.bindKey(SWT.F5).perform(tab::refresh);
		bindings.bind(SWT.SHIFT, SWT.DEL).perform(tab::deleteSelected);
		Listener filter = new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.widget instanceof Control && isWithin((Control) event.widget)
						&& bindings.handle(event.keyCode, event.stateMask & SWT.MODIFIER_MASK)) {
					event.doit = false;
				}
			}
		};
		getDisplay().addFilter(SWT.KeyDown, filter);
		addDisposeListener(e -> getDisplay().removeFilter(SWT.KeyDown, filter));
	}

	private boolean isWithin(Control control) {
		for (Control c = control; c != null; c = c.getParent()) {
			if (c == this) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- runs and results

	/** Reads the documents from skip on, at most limit of them. */
	public abstract void loadPage(int skip, int limit);

	/** Starts the read as the tab's new run; the result of an older run is no longer shown. */
	protected void runOperation(ViewOperation operation) {
		busy = true;
		queryId++;
		updateToolbar();
		operation.start(this, queryId);
	}

	/** The run has ended. */
	protected void endOperation() {
		busy = false;
		updateToolbar();
	}

	protected void endLoading() {
		loading = false;
		if (statusLabel != null && !statusLabel.isDisposed() && statusLabel.getText().endsWith("...")) {
			showStatus("");
		}
	}

	protected void showProgress(String text, boolean indeterminate, boolean cancellable) {
		showStatus(text + "...");
	}

	protected void showStatus(String text) {
		if (statusLabel != null && !statusLabel.isDisposed()) {
			statusLabel.setText(text == null ? "" : text);
			statusLabel.getParent().layout();
		}
	}

	protected void showError(String title, Throwable error) {
		showStatus(title + " failed");
		DialogUtils.openError(getShell(), title, error);
	}

	/**
	 * Shows the result documents (from its skip, at most its limit, 0 meaning all) followed by its
	 * extra documents.
	 */
	public void showResult(QueryResultModel model, boolean fromDetailedSearch) {
		List<?> all = model.getResultSet().getDocuments();
		int from = Math.min(Math.max(model.getSkip(), 0), all.size());
		int to = model.getLimit() > 0 ? Math.min(all.size(), from + model.getLimit()) : all.size();
		DocumentList shown = DocumentList.create(collectionName == null ? "" : collectionName);
		for (Object document : all.subList(from, to)) {
			shown.add((Document2) document);
		}
		for (Object document : model.getExtraDocuments()) {
			shown.add((Document2) document);
		}
		singleDocumentFound = false;
		resultsGrid.showDocuments(shown);
		showStatus(shown.size() == 1 ? "1 document" : shown.size() + " documents");
		updateHeader(model);
		updateToolbar();
	}

	/** Shows what the result tells about the read in the header. */
	protected void updateHeader(QueryResultModel model) {
	}

	protected boolean hasSelection() {
		return resultsGrid != null && resultsGrid.getSelectedField() != null;
	}

	// ---------------------------------------------------------------- views

	public boolean showTree(boolean resetResultCounts) {
		resultsGrid.showTreeView();
		setViewType(ViewTypeLabel.TREE);
		return true;
	}

	public boolean showTable(boolean resetResultCounts) {
		resultsGrid.showTableView();
		setViewType(ViewTypeLabel.TABLE);
		return true;
	}

	public boolean showJson(boolean resetResultCounts) {
		resultsGrid.showJsonView();
		setViewType(ViewTypeLabel.JSON);
		return true;
	}

	protected void setViewType(ViewTypeLabel viewType) {
		this.viewType = viewType;
		updateToolbar();
		stateChanged();
	}

	@Override
	public void showTreeView() {
		showTree(false);
	}

	@Override
	public void showTableView() {
		showTable(false);
	}

	@Override
	public void showJsonView() {
		showJson(false);
	}

	// ---------------------------------------------------------------- context menu

	@Override
	public void fillMenu(Menu menu, ContextMenu context) {
		fillContextMenu(menu, context);
	}

	protected abstract void fillContextMenu(Menu menu, ContextMenu context);

	// ---------------------------------------------------------------- commands of the views

	@Override
	public boolean isReadOnly() {
		return viewOptions.isReadOnly();
	}

	@Override
	public void reloadAll() {
		refresh();
	}

	@Override
	public void viewDocument() {
		List<Document2> documents = resultsGrid.getSelectedDocuments();
		if (documents.isEmpty()) {
			return;
		}
		JsonEditorDialog.edit(getShell(), this, "View Document", "Close", DocumentEditing.toJson(documents.get(0)));
	}

	@Override
	public void viewValue() {
		DocumentField field = resultsGrid.getSelectedField();
		if (field == null) {
			return;
		}
		JsonEditorDialog.edit(getShell(), this, "View Value: " + field.getPath(), "Close",
				new JsonFormatter(AppSettings.getInstance().getJsonIndent()).format(DocumentTree.jsonValue(field)));
	}

	@Override
	public void copy(FieldDisplayMode mode) {
		List<DocumentField> fields = resultsGrid.getSelectedFields();
		if (fields.isEmpty()) {
			copyDocuments();
			return;
		}
		ClipboardUtil.copyText(DocumentEditing.copyText(fields, mode));
	}

	@Override
	public void editDocument(int selectionStart, int selectionEnd) {
		editDocument();
	}

	@Override
	public void insertDocuments(boolean fromClipboard) {
		if (fromClipboard) {
			pasteDocuments();
		} else {
			insertDocument();
		}
	}

	@Override
	public void insertField() {
		addField();
	}

	@Override
	public void insertArrayValue() {
		addField();
	}

	@Override
	public void duplicateDocuments() {
		duplicateDocument();
	}

	@Override
	public void deleteDocument() {
		deleteSelected();
	}

	@Override
	public void deleteDocuments() {
		deleteSelected();
	}

	@Override
	public void deleteFields() {
		removeField();
	}

	@Override
	public void deleteArrayElements() {
		removeField();
	}

	@Override
	public void updateDocuments(boolean allDocuments) {
		editDocument();
	}

	@Override
	public void updateFields(boolean allDocuments) {
		editValue();
	}

	@Override
	public void paste() {
		pasteDocuments();
	}

	@Override
	public void setFieldValueInList(DocumentField parent, List fields, int row, String name, FieldType type, Object value,
			ResultScope scope) {
		insertField(parent, fields, row, name, type, value, scope);
	}

	/** The edits the subclass allows (a read-only tab does nothing). */
	public abstract void setEditingEnabled(boolean enabled);

	public abstract void setPasteEnabled(boolean enabled);

	public abstract void removeDocuments();

	public abstract void duplicateDocument();

	public abstract void addDocument();

	public abstract void addField();

	public abstract void removeField();

	public abstract void importDocuments();

	public abstract void exportDocuments();

	/** Removes what is selected (documents or fields). */
	public abstract void deleteSelected();

	public abstract void insertField(DocumentField selectedField, List rootFields, int totalRoots, String name, FieldType type,
			Object value, ResultScope insertInto);

	public abstract void setFieldName(DocumentField field, String name);

	// ---------------------------------------------------------------- state

	/**
	 * Something the saved state holds has changed: the state is saved again, once the tab is
	 * built (its initialization saves it first).
	 */
	protected void stateChanged() {
		if (!isDisposed() && holder().isInitialized() && !holder().isRemoved()) {
			saveState();
		}
	}

	/** Stores the connection and the view type. */
	protected void saveViewState(State state) {
		if (connection != null) {
			state.set(CONNECTION_KEY, connection.getId().toString());
		}
		state.set(VIEW_TYPE_KEY, viewType.name());
	}

	/**
	 * Takes back the view type of a restored tab and opens its connection off the UI thread; then
	 * gives the connection to callback.
	 */
	protected void reconnect(State state, Consumer<Connection3> callback) {
		Object type = state.get(VIEW_TYPE_KEY);
		if (type != null) {
			ViewTypeLabel saved = ViewTypeLabel.valueOf(type.toString());
			if (saved == ViewTypeLabel.TABLE) {
				showTable(false);
			} else if (saved == ViewTypeLabel.JSON) {
				showJson(false);
			}
		}
		Object id = state.get(CONNECTION_KEY);
		Connection2 spec = id == null ? null : ConnectionManager2.getInstance().findConnection(id.toString());
		if (spec == null) {
			Logger.warn("The connection of the restored tab is gone");
			return;
		}
		new NamedThread(() -> {
			try {
				Connection3 opened = ConnectionManager2.getInstance().getConnector().connect(spec);
				runLater(() -> {
					setConnection(opened);
					callback.accept(opened);
				});
			} catch (Exception e) {
				Logger.warn(e, "Could not open the connection of the restored tab");
			}
		}, "restore-connection").start();
	}

	/** The tab is being closed: its state is dropped. */
	public void onClose() {
		discardState();
	}
}
