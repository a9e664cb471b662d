/*
 * Shows the documents of an already open cursor for an aggregation query page by page: a
 * background thread reads documents from the cursor and the UI thread applies them to the results
 * grid. The constructor builds the toolbar and grid and then loads the first page; loadPage serves
 * pages still held in memory and otherwise calls retrieveNextBatch, which moves the cursor
 * forward. The cursor is closed when exhausted, on a read error, or after cancelFetch. The view
 * can also export selected or loaded documents, and startFetch runs a size task whose result
 * reaches the caller through ResultCallbackTask.
 */
package t3.utils.docsview.livecursor;

import com.mongodb.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.dataman.ui.AppContext;
import app.utils.ErrorConsumer;
import app.utils.MongoScriptWriter;
import app.utils.NamedThread;
import app.utils.QueryResultModel;
import t3.utils.bson.DbObjectConverter;
import t3.utils.bson.tasks.ActionTask;
import t3.utils.bson.tasks.CallbackTask;
import t3.utils.collectionview.SearchHost;
import app.utils.docsview.BaseDocsView;
import app.utils.docsview.ContextMenu;
import app.utils.docsview.Exportable;
import app.utils.docsview.FetchJob;
import app.utils.docsview.ResultScope;
import app.utils.docsview.ResultsGrid;
import app.utils.docsview.SizeSource;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.export.source.AggregationQuerySource;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.QueryResultSource;
import t3.utils.export.source.SelectedDocumentsSource;
import t3.utils.export.wizard.ExportDialog;
import t3.utils.export.wizard.ExportWizard2;
import t3.utils.export.options.ExportSettings;
import t3.utils.export.options.ExportSettingsFactory;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.DialogFactory;
import t3.utils.query.model.AggregateQuery;
import t3.utils.settings.AppSettings;
import t3.utils.settings.ViewConfig;
import t3.utils.state.State;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public abstract class LiveCursorView extends BaseDocsView implements Exportable
{
	/**
	 * exportDocuments builds the collection, namespace and aggregate script sources from this
	 * query.
	 */
	private AggregateQuery source;               //the origin of this window
	/**
	 * Set to null by closeCursor; hasNextDocument and retrieveNextBatch check for null before
	 * using it.
	 */
	private Cursor cursor;                //a reference to the currently open cursor

	/**
	 * Receives focus after the next applyResults and is then cleared.
	 */
	private Control focusControl = null;
	/**
	 * Decides whether addMenuItems adds the Export Documents entry; false until setExportEnabled
	 * is called.
	 */
	private boolean exportEnabled = false;

	/**
	 * Volatile because cancelFetch sets it on the UI thread while the fetch thread reads it
	 * between documents. Nothing in this class resets it, so after a cancel every later batch
	 * reads zero documents.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Optional, and hasSizeSource reports whether it is set; startFetch calls it directly, so it
	 * must be set before startFetch runs.
	 */
	private SizeSource sizeSource;

	private ToolItem exportItem;

	protected Label statusLabel;
	protected ToolBar toolBar;

	public void setExportEnabled(boolean exportEnabled)
	{
		this.exportEnabled = exportEnabled;
	}

	public LiveCursorView(Composite parent, AggregateQuery source, Cursor cursor, SearchHost searchHost, ViewConfig config)
	{
		// Takes the page size from the application-wide AppSettings.
		this(parent, source, cursor, searchHost, config, AppSettings.getInstance().getPageSize());
	}

	/**
	 * Order matters: pageSize, cursor and source are assigned before the layout and grid are
	 * built, and loadPage runs last so the first page is requested only after the grid, state,
	 * settings and the init hook are in place.
	 */
	public LiveCursorView(Composite parent, AggregateQuery source, Cursor cursor, SearchHost searchHost, ViewConfig config, int pageSize)
	{
		super(parent, SWT.NONE, searchHost);
		setResizable(true);
		this.pageSize = pageSize;

		this.cursor = cursor;
		this.source = source;
		this.settings = searchHost.getSettings();

		setLayout(LayoutBuilder.builder().numColumns(1).equalWidth(false).spacing(0, 0).margins(0, 0).padding(0, 0, 0, 0).create());
		registerHost(this);

		initLayout();

		resultsGrid = new ResultsGrid(this, this, this.contentProvider, null);
		resultsGrid.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
		resultsGrid.configure(true, config, AppSettings.getInstance().getLeftWeight(), AppSettings.getInstance().getRightWeight());
		resultsGrid.setListener(gridListener);

		applyConfig(config);

		initState();
		bindSettings(this);
		init();

		// Requests the first page, starting at index 0.
		loadPage(this.pageSize, 0);
	}

	/**
	 * Hook for subclasses, called after settings are bound and before the first page loads; empty
	 * here.
	 */
	protected void init()
	{
	}

	/**
	 * Builds a two-column row in the content area: a vertical separator label followed by a flat
	 * toolbar holding the export item.
	 */
	protected void initLayout()
	{
		contentArea.setLayout(DialogFactory.gridLayout(2));

		statusLabel = new Label(contentArea, SWT.SEPARATOR | SWT.VERTICAL);
		statusLabel.setLayoutData(GridDataBuilder.labelBuilder().hint(8, 16).alignment(SWT.FILL, SWT.CENTER).grab(false, false).create());

		toolBar = new ToolBar(contentArea, SWT.FLAT);
		toolBar.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.CENTER).grab(false, false).create());

		exportItem = createExportItem(toolBar);
	}

	@Override
	protected boolean isDynamic()
	{
		return true;
	}

	@Override
	public void setBackground(Color color)
	{
		// Passes the color on to the status label, toolbar and both grid panes as well.
		super.setBackground(color);
		TabFolderUtils.applyBackground(statusLabel, color);
		TabFolderUtils.applyBackground(toolBar, color);
		TabFolderUtils.applyBackground(resultsGrid.getLeftPane().control, color);
		TabFolderUtils.applyBackground(resultsGrid.getRightPane().control, color);
	}

	@Override
	protected void closeCursor()
	{
		// Errors from close are swallowed and the field is nulled in finally, so even a failing
		// close leaves the view with no cursor, and later calls do nothing.
		if(cursor != null)
		{
			try
			{
				cursor.close();
			}
			catch(Throwable e1)
			{
			}
			finally
			{
				cursor = null;
			}
		}
	}

	@Override
	protected boolean isEOF()
	{
		// The end is reached only when the base class agrees and the cursor has no further
		// document.
		return super.isEOF() && !hasNextDocument();
	}

	@Override
	protected boolean hasNextDocument()
	{
		if(cursor == null)
			return false;
		try
		{
			return cursor.hasNext();
		}
		catch(Throwable e)
		{
			// A cursor error counts as end of data: the cursor is closed and no next document is
			// reported.
			closeCursor();
			return false;
		}
	}

	@Override
	protected void cancelFetch()
	{
		// Ignored unless this view's shell is active; otherwise it raises the flag the fetch
		// thread polls and refreshes the view.
		if(!TabFolderUtils.isShellActive(getShell()))
			return;

		cancelled = true;
		updateView();
	}

	/**
	 * Reads up to count documents on a NamedThread, converting each with DbObjectConverter, then
	 * builds a QueryResultModel at the given offset on the UI thread and applies it.
	 * setFetching(false) is called before the thread starts and setFetching(true) at the end of
	 * the UI-thread block.
	 */
	private void retrieveNextBatch(int count, int offset, int initialCount)
	{
		QueryResultModel results = new QueryResultModel();
		Display display = getDisplay();
		Thread thread = new NamedThread(() -> {
			Exception error = null;
			List<Document2> docs = new ArrayList<>(count);
			if(cursor != null)
			{
				try
				{
					// Stops early on cancel or when the cursor runs out, so a batch smaller than
					// count is normal at the end of the data.
					for(int i = 0; i < count && !cancelled && cursor.hasNext(); i++)
						docs.add(DbObjectConverter.convert(cursor.next(), ""));
					// Closing as soon as the cursor is exhausted lets hasNextDocument and isEOF
					// report the end.
					if(!cursor.hasNext())
						closeCursor();
				}
				catch(Exception cause)
				{
					// The error is held, and documents read before it are still applied.
					error = new Exception("Could not retrieve the next " + count, cause);
				}
			}

			// If the display is gone, no UI work is scheduled and the documents read are dropped.
			if(display.isDisposed())
				return;

			final Exception finalError = error;
			display.asyncExec(() -> {
				results.setContext(queryContext);
				results.setOffset(offset);
				results.setInitialCount(initialCount);
				// A fresh FetchJob is attached here, but applyResults clears the model's selection
				// again.
				results.setSelection(new FetchJob());
				docs.forEach(results::addDocument);
				applyResults(results, true);

				// After a cancel the cursor is closed and any read error is not reported.
				if(cancelled)
				{
					closeCursor();
					updateView();
				}
				else
				{
					if(finalError == null)
					{
						updateView();
					}
					else
						reportError("Execution Error", finalError);
				}
				setFetching(true);
			});
		}, "LiveCursorView::retrieveNextDoc");
		setFetching(false);
		thread.start();
	}

	/**
	 * If page is not available, reads a number of documents specified by the arguments by using
	 * the cursor that was passed to LiveCursorView's constructor.
	 *
	 * @param size           the size of the page
	 * @param index          the start index
	 */
	@Override
	public void loadPage(int size, int index)
	{
		// Pages still held in memory are shown without touching the cursor.
		if(paging.containsRange(index, size))
		{
			applyPaging(index, size);
			return;
		}

		// The cursor only moves forward, so a page that starts before the oldest retained document
		// cannot be read again.
		if(index < paging.getLoadedStart())
		{
			MessageDialog.openInformation(getShell(), "Page no longer available", "The page is no longer available in memory. Please rerun the query.");
			return;
		}

		//move forward in the cursor.
		int count = paging.clampCount(index, size);
		setFetching(false);
		// Example: index 100, size 50 and a clamped count of 30 read 30 documents at offset 100
		// with initialCount 120.
		retrieveNextBatch(count, index, index + size - count);
		setStatus("Reading documents", true, false);
		loading = true;
	}

	@Override
	protected void addMenuItems(Menu topMenu, ContextMenu menu)
	{
		// Copy and paste are turned off before the base menu is built; the export entry is
		// appended only after setExportEnabled(true).
		menu.setCopyEnabled(false);
		menu.setPasteEnabled(false);
		super.addMenuItems(topMenu, menu);
		if(exportEnabled)
		{
			new MenuItem(topMenu, SWT.SEPARATOR);

			MenuItem item = new ActionMenuItem(topMenu, SWT.PUSH);
			item.setText("Export Documents");
			item.setImage(exportImage);
			item.addSelectionListener(new ExportSelectionListener(this));
		}
	}

	@Override
	public void exportDocuments()
	{
		// Settings always carry the collection and aggregation sources; a selection source is
		// added only if grid documents are selected, and a document source with the rebuilt
		// aggregate script, the loaded documents and the cursor only if the last result holds
		// documents.
		ExportSettings settings = ExportSettingsFactory.createFullOrdered();
		settings.collectionSource = new CollectionSource(getConnection().getId(), source.getDatabaseName(), source.getCollectionName());
		settings.namespaceSource = new AggregationQuerySource(source);
		if(!resultsGrid.getSelectedDocuments().isEmpty())
		{
			settings.nested = true;
			settings.selection = new SelectedDocumentsSource(resultsGrid.getSelectedDocuments());
		}
		if(lastResult != null && !lastResult.getResultSet().getDocuments().isEmpty())
		{
			settings.flat = true;
			// The cursor passed here is null if it has already been exhausted or closed.
			settings.documentSource = new QueryResultSource(MongoScriptWriter.buildAggregateScript(source.getCollectionName(), source.getQueryStages(), source.getAggregationOptions()), lastResult.getResultSet().getDocuments(), cursor);
		}

		ExportWizard2 wizard = new ExportWizard2(settings);
		ExportDialog dialog = new ExportDialog(getShell(), wizard);
		// The export starts only when the dialog closes with OK.
		if(dialog.open() == Window.OK)
			AppContext.getInstance().startExport(wizard.getSources(), wizard.createExportOptions());
	}

	public void setFocusControl(Control focusControl)
	{
		this.focusControl = focusControl;
	}

	@Override
	public void applyResults(QueryResultModel results, boolean keepSelection)
	{
		if(isDisposed())
			return;
		// The view's and the model's FetchJob selection are both cleared before the base class
		// applies the results.
		setSelection((FetchJob)null);
		results.setSelection((FetchJob)null);
		super.applyResults(results, keepSelection);
		// A result with exactly one document is shown expanded in the left tree.
		if(results != null && results.getResultSet().size() == 1)
		{
			resultsGrid.getLeftPane().getTreeViewer().setExpandedState(results.getResultSet().getFirstDocument(), true);
		}

		// The focus request is one-shot: the first applyResults after setFocusControl uses it and
		// clears it.
		if(focusControl != null && !focusControl.isDisposed())
		{
			focusControl.setFocus();
			focusControl = null;
		}
	}

	@Override
	public void onActivated(boolean onFront)
	{
	}

	@Override
	public void onDeactivated(boolean onShutdown)
	{
	}

	@Override
	public void onRefresh()
	{
		super.onRefresh();
	}

	@Override
	public boolean hasSizeSource()
	{
		return sizeSource != null;
	}

	public void setSizeSource(SizeSource sizeSource)
	{
		this.sizeSource = sizeSource;
		bindSettings(this);
	}

	@Override
	public FetchJob startFetch(boolean autoStart, ErrorConsumer callback)
	{
		// The size task writes its size and error into these one-element arrays;
		// ResultCallbackTask later reads the same slots and passes them, with the job, to the
		// callback.
		Long[] size = new Long[1];
		Throwable[] error = new Throwable[1];
		ActionTask task = sizeSource.createTask((s, e) -> {
			size[0] = s;
			error[0] = e;
		});
		return jobRunner.submit(task, this, (Function<FetchJob, CallbackTask>)(state -> new ResultCallbackTask(this, callback, state, size, error)));
	}

	@Override
	protected int applyPaging(int offset, int pageSize)
	{
		// Once a page has been shown, the export tool item is enabled, unless it has already been
		// disposed.
		int arr = super.applyPaging(offset, pageSize);
		if(!TabFolderUtils.isDisposed(exportItem))
			exportItem.setEnabled(true);
		return arr;
	}

	/**
	 * Grid change notifications from here down to onContentChanged are ignored by this view.
	 */
	@Override
	public void onListChanged(DocumentField documentField, List list, int i, String s, FieldType fieldType, Object o, ResultScope resultScope)
	{

	}

	@Override
	public void onNameChanged(DocumentField documentField, String s)
	{

	}

	@Override
	public void onValueChanged(DocumentField documentField, FieldType fieldType, Object o)
	{

	}

	@Override
	public void onRowsAdded()
	{

	}

	@Override
	public void onRowsRemoved()
	{

	}

	@Override
	public void onSortChanged()
	{

	}

	@Override
	public void onGroupChanged()
	{

	}

	@Override
	public void onCollapseChanged()
	{

	}

	@Override
	public void onColumnsChanged()
	{

	}

	@Override
	public void onFilterChanged()
	{

	}

	@Override
	public void onStateChanged()
	{

	}

	@Override
	public void onSelectionChanged()
	{

	}

	@Override
	public void onScrollChanged()
	{

	}

	@Override
	public void onExpandChanged()
	{

	}

	@Override
	public void onLayoutChanged()
	{

	}

	@Override
	public void onCountChanged()
	{

	}

	@Override
	public void onContentChanged()
	{

	}

	@Override
	public final State createTypeProvider()
	{
		// Provides the state type whose name is the fixed string LiveCursorView.
		return new LiveCursorViewType(this);
	}

	private static final String TYPE_NAME = "LiveCursorView";
}
