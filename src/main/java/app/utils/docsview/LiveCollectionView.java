/*
 * Document grid view over a live collection query with paging, toolbar actions and export. The
 * constructor builds the inherited top bar, adds a last-page button and an actions toolbar whose
 * buttons each get a listener that calls back into this view, then creates the ResultsGrid and
 * applies the view type. Paging goes through fetchRange and loadPage: a range already held in
 * documentCache only refreshes the button states, and anything else starts a DocumentFetcher job
 * on the current query and marks the fetch and the publish as pending. publishDocuments later
 * hands the result to the publisher. The query field is set only by setSource and is read by
 * paging, job creation and export.
 */
package app.utils.docsview;

import com.mongodb.BasicDBObject;
import com.mongodb.Cursor;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.dataman.ui.AppContext;
import app.utils.ErrorHandler;
import app.utils.MongoScriptWriter;
import app.utils.Platform;
import app.utils.QueryResultModel;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionManager2;
import t3.utils.document.DocumentList;
import t3.utils.export.source.AggregationQuerySource;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.source.QueryResultSource;
import t3.utils.export.source.SelectedDocumentsSource;
import t3.utils.export.wizard.ExportDialog;
import t3.utils.export.wizard.ExportWizard2;
import t3.utils.export.options.ExportSettings;
import t3.utils.export.options.ExportSettingsFactory;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.LayoutUtils;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.collectionview.SearchHost;
import t3.utils.json.formatting.JsonFormatter;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.CollectionQuery;
import t3.utils.settings.AppSettings;
import t3.utils.settings.ViewConfig;
import t3.utils.state.State;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public class LiveCollectionView extends BaseDocsView implements Exportable {
	/**
	 * Current query, set only through setSource; every fetch uses it, and export checks its type
	 * to choose find or aggregate settings.
	 */
	private t3.utils.query.model.CollectionSource	query				= null;
	/**
	 * Indented JSON of the last applied result's query, returned by getJsonText; starts as an
	 * empty object.
	 */
	private String									formattedJson		= "{}";
	/**
	 * Control that receives focus once after the next applyDocument, then is cleared.
	 */
	private Control									focusControl		= null;
	/**
	 * Decides whether the context menu gets the Export Documents entry.
	 */
	private boolean									exportEnabled		= false;
	private String									sortSpec			= "";

	protected ConnectionManager2						connectionManager;
	private ToolItem								lastPageItem;
	private ToolItem								addItem;
	private ToolItem								viewItem;
	private ToolItem								editItem;
	private ToolItem								updateItem;
	private ToolItem								removeItem;
	private ToolItem								exportItem;
	private JsonFormatter							jsonFormatter;

	private static final String						TYPE_NAME			= "LiveCollectionView";

	public LiveCollectionView(Composite parent, SearchHost searchHost, Connection3 connection, ViewConfig viewType) {
		super(parent, SWT.NONE, searchHost);
		this.setConnection(connection);
		this.settings = searchHost.getSettings();
		this.connectionManager = searchHost.getConnection();

		// The indent is read once here, so later changes to the indent setting do not affect this
		// view's formatter.
		int indent = AppSettings.getInstance().getJsonIndent();
		jsonFormatter = new JsonFormatter(indent);
		setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).spacing(0, 0).margins(0, 0)
				.extendedMargins(0, 0, 0, 0).create());

		// Must run before buildToolbarItems, which lays out the actionsComposite created here; it
		// also creates lastPageItem through the overridden createPagingItems.
		buildControls(this);
		buildToolbarItems();
		
		// Created after the top bar, so it sits below it in the one-column layout and grabs the
		// remaining space.
		this.resultsGrid = new ResultsGrid(this, this, this.resultsModel, searchHost.getViewEditor());
		resultsGrid.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).span(1,1)
				.grab(true,true).create());
		resultsGrid.configure(true, viewType,
				AppSettings.getInstance().getResultsExpandMode(),
				AppSettings.getInstance().getResultsColumnMode());
		
		resultsGrid.addResultsListener(resultsListener);
		setViewType(viewType);
		initControls();

		hookKeyBindings(this);
	}
	
	/**
	 * Appends a last-page button after the inherited first, previous and next buttons; unlike
	 * those, it gets its listener here.
	 */
	@Override
	protected void createPagingItems() {
		super.createPagingItems();
		lastPageItem = new ToolItem(pagingToolBar, SWT.PUSH);
		lastPageItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/ff_tz.png"));
		lastPageItem.setToolTipText("Show last page of results");
		lastPageItem.addSelectionListener(new LastPageListener(this));
		lastPageItem.setEnabled(false);
	}

	protected void buildToolbarItems() {
		// Two columns: a vertical separator, then the action toolbar.
		actionsComposite.setLayout(LayoutUtils.gridLayout(2));
		new Label(actionsComposite, SWT.SEPARATOR | SWT.VERTICAL)
		.setLayoutData(GridDataBuilder.swtDefaults().hint(8, 16).align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		ToolBar addToolBar = new ToolBar(actionsComposite, SWT.FLAT);

		addToolBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

		createDropdownItem(addToolBar).addSelectionListener(new DropdownListener(this));
		addItem = new ToolItem(addToolBar, SWT.PUSH);
		addItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/page_white_add.png"));
		// The tooltip names the Command key on macOS and Ctrl elsewhere.
		addItem.setToolTipText("Add Document (" + (Platform.isMac() ? "\u2318D" : "Ctrl+D") + ")");
		addItem.addSelectionListener(new AddDocumentListener(this));

		addItem.setEnabled(false);

		viewItem = new ToolItem(addToolBar, SWT.PUSH);
		viewItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/json-view_tz.png"));
		viewItem.setToolTipText("View Document (F3)");
		viewItem.addSelectionListener(new ViewDocumentListener(this));

		viewItem.setEnabled(false);

		editItem = new ToolItem(addToolBar, SWT.PUSH);
		editItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/page_white_edit.png"));
		editItem.setToolTipText("Edit Document (" + (Platform.isMac() ? "\u2318J" : "Ctrl+J") + ")");
		editItem.addSelectionListener(new EditDocumentListener(this));

		editItem.setEnabled(false);

		updateItem = new ToolItem(addToolBar, SWT.PUSH);
		updateItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/update_tz.png"));
		updateItem.setToolTipText("Show update dialog (" + (Platform.isMac() ? "\u2318U" : "Ctrl+U") + ")");
		updateItem.addSelectionListener(new UpdateDialogListener(this));

		updateItem.setEnabled(false);

		removeItem = new ToolItem(addToolBar, SWT.PUSH);
		removeItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/remove_tz.png"));
		removeItem.setToolTipText("Show remove dialog");
		removeItem.addSelectionListener(new RemoveDocumentListener(this));

		removeItem.setEnabled(false);

		// Registers the add, remove, edit and update buttons with the base view; the view and
		// export buttons are not part of this group.
		registerEditItems(this.addItem, removeItem, editItem, updateItem);
		exportItem = createExportItem(addToolBar);

	}

	public void loadCollection(Connection3 connection, t3.utils.query.model.CollectionSource documentQuery) {
		loadQuery(connection, documentQuery);
	}

	@Override
	public void setSource(Connection3 connection, t3.utils.query.model.CollectionSource source) {
		// After the base class handles the source, it is also kept in query, which fetches and
		// export read.
		super.setSource(connection, source);
		this.query = source;
	}

	/**
	 * After the base update, the last-page button follows isEOF and every action button is
	 * enabled, each skipped if already disposed; the base count is passed through unchanged.
	 */
	@Override
	protected int updateItemStates(int start, int end) {
		int updates = super.updateItemStates(start, end);
		if (!TabFolderUtils.isDisposed(lastPageItem))
			this.lastPageItem.setEnabled(!isEOF());
		if (!TabFolderUtils.isDisposed(addItem))
			this.addItem.setEnabled(true);
		if (!TabFolderUtils.isDisposed(viewItem))
			this.viewItem.setEnabled(true);
		if (!TabFolderUtils.isDisposed(editItem))
			this.editItem.setEnabled(true);
		if (!TabFolderUtils.isDisposed(updateItem))
			this.updateItem.setEnabled(true);
		if (!TabFolderUtils.isDisposed(removeItem))
			this.removeItem.setEnabled(true);
		if (!TabFolderUtils.isDisposed(exportItem))
			this.exportItem.setEnabled(true);
		return updates;
	}

	/**
	 * The last-page button is enabled only when busy is true and isEOF is false; loadPage and
	 * fetchRange pass false just before starting a fetch job, and fetchRange passes true when no
	 * job is created.
	 */
	@Override
	public void setBusy(boolean busy) {
		super.setBusy(busy);
		if (!TabFolderUtils.isDisposed(lastPageItem))
			this.lastPageItem
					.setEnabled(busy && !isEOF());
	}

	/**
	 * Refuses to start while a previous job is running. If building or starting the job throws, an
	 * error dialog is shown and neither the progress display nor the pending flags are set;
	 * loadLastPage passes skip -1.
	 */
	@Override
	public void loadPage(int pageSize, int skip) {
		if (running) {
			DialogUtils.openInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}
		// Any scheduled refresh is cancelled before the results are cleared, so it cannot act on
		// the results being replaced.
		cancelRefresh();
		try {
			resetResults();
			setBusy(false);
			pageRequest = skip;
			startJob(DocumentFetcher.fetchPage(
					getConnection(),
					query,
					pageSize,
					skip,
					this));
		} catch (Exception e) {
			DialogUtils.showError(getShell(), "Retrieve Documents", "Couldn't retrieve documents", e);
			return;
		}
		// Reached only after the job has started; publishPending lets publishDocuments defer the
		// result while the shell is inactive.
		showProgress("Reading documents", false, false);
		this.fetchInProgress = true;
		publishPending = true;
	}

	@Override
	protected boolean isPagingEnabled() {
		return true;
	}

	@Override
	public FetchJob createJob(boolean busy, ErrorHandler errorHandler) {
		return DocumentFetcher.createJob(query, this, errorHandler);
	}

	/**
	 * When hasMore is false the cache already ends at the last document, so the last page-size
	 * block is shown from cache: last index 249 with page size 100 starts at 150, and Math.max
	 * keeps the start at 0 when fewer documents are cached. Otherwise the fetcher is asked for
	 * skip -1.
	 */
	final void loadLastPage() {
		if (!hasMore()) {
			int countHint = documentCache.getLastIndex();
			showRange(
					Math.max(0, countHint - pageSize + 1),
					pageSize);
		} else {
			loadPage(pageSize, -1);
		}
	}

	/**
	 * Refused while a job is running. A cached range only refreshes the button states. A start
	 * before the first cached index, or a cache ending before getTotalCount, reloads a full page
	 * at that start. A locked view only refreshes the states. Otherwise it fetches just the
	 * uncached part when hasMore is true, or reloads the page when it is false.
	 */
	@Override
	public void fetchRange(int startIndex, int pageSize) {
		if (running) {
			DialogUtils.openInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}
		if (documentCache.containsRange(startIndex, pageSize)) {
			updateItemStates(startIndex, pageSize);
			return;
		}
		if (this.documentCache.getFirstIndex() > startIndex) {
			loadPage(pageSize, startIndex);
		} else if (documentCache.getLastIndex() + 1 < getTotalCount()) {
			loadPage(pageSize, startIndex);
		} else if (isLocked()) {
			updateItemStates(startIndex, pageSize);
		} else {
			if (hasMore()) {
				// Only the documents not yet cached are requested: with start 200, page size 100
				// and 30 cached, the end argument is 270 and 30 is passed as the cached count.
				int cached = documentCache.countCached(startIndex, pageSize);
				setBusy(false);
				FetchJob job = DocumentFetcher
						.fetchRange(
								getConnection(),
								query,
								startIndex,
								startIndex + pageSize - cached,
								cached,
								this);
				// With no job, setBusy(true) undoes the earlier setBusy(false), and pageRequest,
				// progress and the flags stay unchanged.
				if (job == null) {
					setBusy(true);
					return;
				}
				pageRequest = startIndex;
				startJob(job);
				showProgress("Reading documents", false, false);
				this.fetchInProgress = true;
				publishPending = true;
			} else {
				loadPage(pageSize, startIndex);
			}
		}
	}

	/**
	 * A linked view's result takes precedence. For this view's own result, a pending publish is
	 * skipped while the shell is inactive, leaving publishPending as it is for a later call, and
	 * afterPublish runs only after this view's own result is published.
	 */
	@Override
	protected void publishDocuments() {

		if (linkedView != null) {
			this.resultsPublisher.publish(linkedView.getResult());
		} else if (getResult() != null) {
			if (publishPending) {
				if (!TabFolderUtils.isActive(this.getShell()))
					return;
			}
			resultsPublisher.publish(getResult());
			afterPublish();
		}
	}

	public void setFocusControl(Control control) {
		this.focusControl = control;
	}

	/**
	 * After the base applies the result, that result's query is formatted for getJsonText, with a
	 * missing query shown as {}; a null result keeps the previous text. A pending focus control is
	 * focused once and then cleared.
	 */
	@Override
	public void applyDocument(QueryResultModel doc, boolean restore) {
		super.applyDocument(doc, restore);

		if (doc != null) {
			final BasicDBObject query = doc.getQuery();
			formattedJson = jsonFormatter
					.format(query != null ? query.toString() : "{}");
		}

		if (focusControl != null && !focusControl.isDisposed()) {
			this.focusControl.setFocus();
			this.focusControl = null;
		}
	}

	public void showDocument(DocumentList doc) {
		resultsGrid.showDocuments(doc);
	}

	/**
	 * Shows a fresh empty document list and selects its first row.
	 */
	public void showNewDocument() {
		showDocument(DocumentList.createNew());
		selectIndex(0);
	}

	@Override
	public String getJsonText() {
		return formattedJson;
	}

	/**
	 * The separator and export entry are added only if exportEnabled is true when the menu is
	 * built.
	 */
	@Override
	protected void addContextMenuItems(Menu contextMenu, ContextMenu menu) {
		super.addContextMenuItems(contextMenu, menu);
		if (exportEnabled) {
			new MenuItem(contextMenu, SWT.SEPARATOR);
			MenuItem documentEditMenu = new ActionMenuItem(contextMenu, SWT.PUSH);
			documentEditMenu.setText("Export Documents");
			documentEditMenu.setImage(exportImage);
			documentEditMenu.addSelectionListener(new ExportListener(this));
		}
	}

	public void setExportEnabled(boolean exportEnabled) {
		this.exportEnabled = exportEnabled;
	}

	public void setSortSpec(String sortSpec) {
		this.sortSpec = sortSpec;
	}

	/**
	 * Builds export settings from the query type. A find query gets full settings, a find source
	 * and a find script; a missing query, projection or sort is passed as empty text to the source
	 * but as {} to the script. An aggregate query gets ordered settings and an aggregate script. A
	 * grid selection adds a nested selected-documents source, and a non-empty last result adds a
	 * flat source carrying the script, the documents and the query's cursor when it has one. The
	 * collection source is then added, and the export runs only if the dialog closes with OK.
	 */
	@Override
	public void exportDocuments() {
		ExportSettings source = null;

		final boolean findQuery = query instanceof CollectionQuery;
		final boolean aggregateQuery = query instanceof AggregateQuery;
		String script = "";
		if (query == null) {
			Logger.error("Failed sanity check");
		}
		else if (findQuery) {
			source = ExportSettingsFactory.createFull();
			source.namespaceSource = new FindQuerySource(getConnection().getId(), database, collectionName,
					query.getQuery() == null ? "" : query.getQuery().toJson(),
					query.getProjection() == null ? "" : query.getProjection().toJson(),
					query.getSort() == null ? "" : query.getSort().toJson(),
					query.getSkip(),
					query.getLimit());
			script = MongoScriptWriter.buildFindScript(collectionName,
					query.getQuery() == null ? "{}" : query.getQuery().toJson(),
					query.getProjection() == null ? "{}" : query.getProjection().toJson(),
					query.getSort() == null ? "{}" : query.getSort().toJson(),
					query.getSkip(),
					query.getLimit());
		} else if (aggregateQuery) {
			source = ExportSettingsFactory.createFullOrdered();
			source.namespaceSource = new AggregationQuerySource((AggregateQuery) query);
			script = MongoScriptWriter.buildAggregateScript(collectionName,
					((AggregateQuery) query).getPipeline(),
					(((AggregateQuery) query)).getAggregateOptions());
		}
		if (!resultsGrid.getSelectedDocuments().isEmpty()) {
			source.nested = true;
			source.selection = new SelectedDocumentsSource(resultsGrid.getSelectedDocuments());
		}
		if (lastResult != null && !lastResult.getResultSet().getDocuments().isEmpty()) {
			Cursor cursor = null;
			if (query.hasCursor()) {
				cursor = query.getCursor();
			}
			source.documentSource = new QueryResultSource(script, lastResult.getResultSet().getDocuments(), cursor);
			source.flat = true;
		}
		source.collectionSource = new CollectionSource(getConnection().getId(), database, collectionName);
		ExportWizard2 wizard = new ExportWizard2(source);
		ExportDialog dlg = new ExportDialog(getShell(), wizard);
		if (dlg.open() == Window.OK) {
			AppContext.getInstance().runExport(wizard.getSources(), wizard.createExportOptions());
		}
	}

	/**
	 * Returns a state object whose type is the fixed name LiveCollectionView.
	 */
	@Override
	public final State createViewType() {
		return new LiveCollectionViewType(this);
	}
}
