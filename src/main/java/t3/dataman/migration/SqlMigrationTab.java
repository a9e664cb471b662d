/*
 * Edits and runs a migration job that copies SQL tables into MongoDB collections, one import unit
 * per table, keeping a working job and a saved snapshot whose map forms are compared to flag
 * unsaved changes. The tab folder holds a fixed Overview tab plus one closable editor tab per
 * opened unit, tracked in unitTabsByUnit. Setting a source connection creates a MetadataCache, and
 * table schemas are fetched on single-thread background executors whose results are applied back
 * on the UI thread through TabFolderUtils.runOnUiThread. getState and the restoring constructor
 * write and read the same state keys. Running validates copies of the units, asks for
 * confirmation, then hands them to the job.
 */
package t3.dataman.migration;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.task.MigrationFromSqlTask;
import app.tasks.ui.Refreshable;
import app.tasks.ui.TaskSaveHandler;
import app.tasks.ui.TaskToolBar;
import app.tasks.ui.UnsavedChangesDialog;
import app.utils.AppInfo;
import app.utils.Futures;
import app.utils.Links;
import app.utils.NamedThread;
import t3.utils.state.Stateful;
import app.utils.StringUtils3;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import db.sqlnosql.TableIdentifier;
import t3.common.lic.LicenseResult;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.TabManager;
import t3.sqlnosql.jdbc.ForeignKey;
import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.utils.connman.Connection3;
import t3.utils.connman.ProgressCallback;
import t3.utils.connman.ProgressDialog;
import t3.utils.export.restore.CollectionTreeBinder;
import t3.utils.export.server.ServerConnectionBox;
import t3.utils.gui.Closable;
import t3.utils.gui.DialogFactory;
import t3.utils.gui.fieldchooser.ChoiceDialog;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.gui.fieldchooser.MessageSeverity;
import t3.utils.migration.Dataset;
import t3.utils.migration.ImportUnit;
import t3.utils.migration.JobSource;
import t3.utils.migration.MetadataCache;
import t3.utils.migration.SchemaDocumentMapper;
import t3.utils.migration.SqlMigrationJob;
import t3.utils.migration.ValidationIssue;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.DefaultConnectionComposite;
import t3.utils.widgets.tabs.TabHolder;

/**
 * Manages the SQL import process
 */
public final class SqlMigrationTab extends DefaultConnectionComposite implements Refreshable, Stateful, Closable {

	private static final String TAB_KEY = "MigrationFromSqlTab";

	/**
	 * Builds the saved state; taskName, savedJob and database are written only when non-null,
	 * while job, openUnits and selectedTabIndex are always written, so the restoring constructor
	 * can rely on them.
	 */
	public final MigrationFromSqlTab getState() {
		final MigrationFromSqlTab state = new MigrationFromSqlTab();
		if (jobEditor.getTaskName() != null) {
			state.set("taskName", jobEditor.getTaskName());
		}
		state.set("job", job.toMap());
		if (savedJob != null) {
			state.set("savedJob", savedJob.toMap());
		}
		if (databaseName != null) {
			state.set("database", databaseName);
		}

		captureOpenUnits(state);
		saveState(state);
		state.set("selectedTabIndex", unitTabFolder.getSelectionIndex());
		return state;
	}

	/**
	 * Records each open editor tab as the position of its unit in job.getUnits(), so restore can
	 * reopen it by index; for units [A, B, C] with tabs Overview, C, A the list becomes [2, 0].
	 */
	private void captureOpenUnits(final MigrationFromSqlTab state) {
		final List units = new ArrayList<>();
		final CTabItem[] items = unitTabFolder.getItems();
		// Starts at 1 because item 0 is the Overview tab, which initUi creates before any unit
		// tab.
		for (int i = 1; i < items.length; i++) {
			final CTabItem item = items[i];
			MigrationEditor editor = null;
			try {
				editor = (MigrationEditor) item.getControl();
			} catch (final ClassCastException e) {
				Logger.error("Error capturing open mappings", new Object[]{e});
			}
			if (editor != null) {
				final int index = job.getUnits().indexOf(editor.getUnit());
				// An editor whose unit is no longer in the job gives -1 and is left out.
				if (index >= 0) {
					units.add(index);
				}
			}
		}
		state.set("openUnits", units);
	}

	/**
	 * Reopens tabs in the saved order; each stored index must still be valid for the restored job
	 * because it is passed straight to get.
	 */
	private void restoreOpenUnits(final MigrationFromSqlTab state) {
		final List<Integer> list = (List<Integer>) state.get("openUnits");
		for (final Integer i : list) {
			openUnitTab(job.getUnits().get(i));
		}
	}

	@Override
	public State captureState() {
		return getState();
	}

	/**
	 * Creates the tab with an empty migration job
	 *
	 * @param parent the parent UI component
	 * @param tabItem the tab item
	 * @param connectionId the target connection ID
	 * @param database the database name
	 * @return a new SQL migration tab
	 */
	public static SqlMigrationTab create(final Composite parent, final ClosableTabItem tabItem, final UUID connectionId, final String database) {
		// A new job has no saved snapshot, so isModified stays false until the first save.
		final SqlMigrationJob job = new SqlMigrationJob();
		if (connectionId != null) {
			job.setTargetConnectionId(connectionId);
		}
		return createTab(parent, tabItem, job, null, null, null, database);
	}

	/**
	 * Creates the tab from an existing migration job
	 *
	 * @param parent the parent UI component
	 * @param tabItem the tab item
	 * @param job the migration job
	 * @param taskName the task name
	 * @param connection the connection being used
	 * @return a new SQL migration tab
	 */
	public static SqlMigrationTab createFromJob(final Composite parent, final ClosableTabItem tabItem, final SqlMigrationJob job, final String taskName, final JdbcDatabase connection) {
		// Works on a copy so edits in the tab never change the caller's job; the saved snapshot is
		// taken before the source connection id is overwritten.
		final SqlMigrationJob copy = job.copy();
		final SqlMigrationJob savedCopy = copy.copy();
		copy.setSourceConnectionId(connection == null ? null : connection.getConnectionInfo().getId());
		// The target database is taken from the first unit, or null when the job has no units.
		return createTab(parent, tabItem, copy, savedCopy, taskName, connection, copy.getUnits().isEmpty() ? null : ((t3.utils.migration.ImportUnit) copy.getUnits().get(0)).getTargetDatabase());
	}

	/**
	 * Creates the tab from an existing migration job and connection
	 *
	 * @param parent the parent UI component
	 * @param tabItem the tab item
	 * @param job the migration job
	 * @param savedJob the saved migration job configuration
	 * @param taskName the task name
	 * @param connection the connection being used
	 * @param targetDatabase the target database
	 * @return a new SQL migration tab
	 */
	public static SqlMigrationTab createTab(final Composite parent, final ClosableTabItem tabItem, final SqlMigrationJob job, final SqlMigrationJob savedJob, final String taskName, final JdbcDatabase connection, final String targetDatabase) {
		final SqlMigrationTab tab = new SqlMigrationTab(parent, tabItem, job, savedJob, taskName, connection, job.getTargetConnectionId(), targetDatabase);
		tab.afterCreate();
		return tab;
	}

	/**
	 * Fields are assigned before initUi because initUi reads job and sqlConnection and wires
	 * callbacks that use them.
	 */
	private SqlMigrationTab(final Composite parent, final ClosableTabItem tabItem, final SqlMigrationJob job, final SqlMigrationJob savedJob, final String taskName, final JdbcDatabase sqlConnection, final UUID connectionId, final String targetDatabase) {
		super(parent, 0, null);
		tabHolder = new TabHolder(tabItem);
		this.sqlConnection = sqlConnection;
		databaseName = targetDatabase;
		setPendingConnectionId(connectionId);
		this.job = job;
		this.savedJob = savedJob;
		initUi(taskName);
	}

	/**
	 * Restores the tab from a saved state
	 *
	 * @param tab the saved state
	 * @param parameters the restore parameters
	 */
	SqlMigrationTab(final MigrationFromSqlTab tab, final Parameters parameters) {
		// Passes no connection and no connection id; the source connection is brought back later
		// by restoreConnection.
		this((Composite) parameters.get("parent"), (ClosableTabItem) parameters.get("tabItem"), SqlMigrationJob.fromMap((Map) tab.get("job")), tab.get("savedJob") != null ? SqlMigrationJob.fromMap((Map) tab.get("savedJob")) : null, (String) tab.get("taskName"), null, null, (String) tab.get("database"));
		TabManager.getInstance().register(this, newJobForName(jobEditor.getTaskName()));
		refreshTitle();
		clearSourceConnection();
		// Tabs are reopened before the selection is restored, because the saved index refers to
		// tabs that only exist after this step.
		restoreOpenUnits(tab);
		// Each connection that restoreConnection produces is passed to progressSink.report.
		restoreConnection(tab, (Consumer<Connection3>) connection -> progressSink.report(connection));
		// Unboxed directly; getState always writes this key.
		final int selectedTabIndex = (Integer) tab.get("selectedTabIndex");
		unitTabFolder.setSelection(selectedTabIndex);
	}

	@Override
	public void refresh() {
		// With no saved snapshot, isModified returns false, so the title loses its asterisk.
		savedJob = null;
		refreshTitle();
	}

	/**
	 * Snapshot of the last saved configuration; null means there is no baseline, and the tab is
	 * then never reported as modified.
	 */
	private SqlMigrationJob savedJob = null;
	/**
	 * The working job shared with the overview and unit editors; it is mutated in place, never
	 * replaced.
	 */
	final SqlMigrationJob job;

	/**
	 * Lets the tab avoid opening a second editor for a unit; entries are removed by each tab's
	 * dispose listener.
	 */
	private final Map<t3.utils.migration.ImportUnit, MigrationEditor> unitTabsByUnit = new HashMap<>();
	/**
	 * Volatile because these are written from executor callback threads and read on the UI thread;
	 * prefetching blocks a second loadMetadata run while one is active.
	 */
	private volatile ListenableFuture prefetchFuture;
	private volatile boolean prefetching;

	/**
	 * Updates the tab title based on the task name and modified state
	 */
	final void refreshTitle() {
		// The title is only managed for a named task; a modified task named Orders shows as
		// Orders*.
		if (jobEditor.getTaskName() != null) {
			final ClosableTabItem tabItem = tabHolder.getTabItem();
			if (isModified()) {
				tabItem.setText(jobEditor.getTaskName() + '*');
			} else {
				tabItem.setText(jobEditor.getTaskName());
			}
		}
		updateState();
	}

	private boolean isModified() {
		// Compares full map forms, so any difference in any unit counts; both a snapshot and a
		// task name are required.
		if (savedJob != null && jobEditor.getTaskName() != null) {
			return !savedJob.toMap().equals(job.toMap());
		}
		return false;
	}

	private void initUi(final String taskName) {
		setLayout(LayoutBuilder.builder().margins(3, 3, 0, 0).spacing(0, 5).create());

		// On save, the saved task's configuration becomes the new snapshot, so later isModified
		// checks compare against it, and the title is reset without an asterisk unless the tab
		// item is already disposed.
		jobEditor = new TaskSaveHandler(taskName, this::getImportWarnings, getShell(), (Function<String, MigrationFromSqlTask>) this::newJobForName, (Consumer<MigrationFromSqlTask>) task -> {
			savedJob = task.copyMigrationUnit().copy();

			final ClosableTabItem tabItem = tabHolder.getTabItem();
			if (!tabItem.isDisposed()) {
				tabItem.setText(jobEditor.getTaskName());
			}
			TabManager.getInstance().register(this, task);
			updateState();
		}, this::runAllUnits);
		// The extra toolbar entry runs only the units selected in the table, through runMigration.
		new TaskToolBar(this, 0, jobEditor, "Run migration", Collections.singletonList(new Pair("Run selected units", (Runnable) this::runMigration)));

		unitTabFolder = TabFolderUtils.createTabFolder(this);
		unitTabFolder.setLayoutData(GridDataBuilder.builder().grab(true, true).create());
		// Created first so it is always item 0 of the folder.
		final CTabItem overview = createOverviewTab();
		unitTabFolder.setSelection(overview);
		unitTabFolder.addSelectionListener(new TabSelectionListener(this));

		presenter = new ProgressPanel(this);

		unitsViewer.refresh();

		// Only the non-restoring path can supply a connection here.
		if (sqlConnection != null) {
			setSourceConnection(sqlConnection);
		}
	}

	private CTabItem createOverviewTab() {
		final CTabItem overview = TabFolderUtils.createTabItem(unitTabFolder, 0);
		// The Overview tab cannot be closed.
		overview.setShowClose(false);
		overview.setText("Overview");
		overview.setControl(new OverviewPanel(this, unitTabFolder, 0));
		return overview;
	}

	/**
	 * Opens a dialog allowing users to select from different tables on the source connection and create independent ImportUnits accordingly.
	 */
	final void importSelectedTables() {
		if (sqlConnection == null) {
			return;
		}

		final TablePickerDialog picker = new TablePickerDialog(getShell(), sqlConnection, true);
		picker.setTitle("Select tables to import");
		// Any result other than 0 means the picker was not confirmed.
		if (picker.open() != 0) {
			return;
		}

		final List<TableIdentifier> ids = picker.getSelectedTables().stream().map(t -> new TableIdentifier(t.getCatalog(), t.getSchema(), t.getName()).trimmed()).collect(Collectors.toList());
		// Schemas are fetched before units are built, because buildUnit reads them from
		// schemaCache; units are added on the UI thread once the fetch completes, and a failed
		// fetch is only logged.
		final ListenableFuture prefetch = prefetchSchemas(ids);
		Futures.addCallback(prefetch, (Consumer<Void>) (f) -> TabFolderUtils.runOnUiThread(SqlMigrationTab.this, () -> {
			try {
				for (final TableIdentifier t : ids) {
					// If building one unit throws, the units added before it stay in the job and
					// the error is shown in a dialog.
					final t3.utils.migration.ImportUnit unit = buildUnit(t);
					job.addUnit(unit);
				}
				refreshTitle();
				unitsViewer.refresh();
				refreshTitle();
			} catch (final Exception e) {
				DialogUtils.showError(getShell(), "Error", e);
			}
		}), (Consumer<Throwable>) e -> Logger.error(e));
	}

	/**
	 * Shows a progress dialog whose cancel button sets the task's cancelled flag, then submits the
	 * task to a one-thread executor; shutdown right after submit lets that thread end when the
	 * task finishes without blocking the caller.
	 */
	private ListenableFuture prefetchSchemas(final List<TableIdentifier> tableIds) {
		final ProgressDialog progressDialog = new ProgressDialog(getShell());
		progressDialog.open(null, null);
		progressDialog.setTitle("Fetching table schemas...");

		final SchemaFetchTask callable = new SchemaFetchTask(schemaCache, tableIds, progressDialog);
		progressDialog.setCallback((ProgressCallback) () -> callable.cancelled = true);

		final ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(NamedThread.factory("SQL Import GUI - prefetch table schemas")));
		final ListenableFuture task = executor.submit(callable);
		executor.shutdown();
		return task;
	}

	/**
	 * Calls fetchMetadata with a callback that updates the UI
	 */
	synchronized void loadMetadata(final JobSource source, final Runnable callback) {
		// A call made while a fetch is running shows a Busy message and returns without ever
		// running the callback.
		if (prefetching) {
			DialogUtils.openInformation(getShell(), "Busy", "The tab is still busy gathering table metadata");
			return;
		}

		final ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(NamedThread.factory("SqlImportTab - Pre-fetching table metadata")));

		prefetching = true;
		prefetchFuture = executor.submit(() -> {
			// Progress text is produced on the worker thread and posted to the UI thread for
			// display.
			fetchMetadata(source, (Consumer<String>) s -> TabFolderUtils.runOnUiThread(SqlMigrationTab.this, () -> presenter.showProgress(s)));
			return null;
		});
		executor.shutdown();

		Futures.addCallback(prefetchFuture, (Consumer<Void>) f -> {
			// The flag is cleared before posting to the UI thread, so a new load can start as soon
			// as this one ends.
			prefetching = false;
			TabFolderUtils.runOnUiThread(SqlMigrationTab.this, () -> {
				presenter.hideProgress();
				callback.run();
			});
		}, (Consumer<Throwable>) t -> {
			prefetching = false;
			TabFolderUtils.runOnUiThread(SqlMigrationTab.this, () -> {
				presenter.hideProgress();
				// Cancellation, as triggered by closeSourceConnection, hides the progress without
				// an error dialog.
				if (!(t instanceof CancellationException)) {
					Logger.error(t);
					DialogUtils.showError(getShell(), "Error", t);
				}
			});
		});
	}

	/**
	 * Loads the schemas and foreign keys of the source's datasets, then the schemas of all tables
	 * referenced by those foreign keys, reporting progress messages to the callback.
	 */
	private void fetchMetadata(final JobSource source, final Consumer callback) {
		// Two passes: first each dataset's schema and foreign keys, then the tables at both ends
		// of every foreign key. A progress message appears only for items not yet cached, while
		// loadTable is still called each time. For orders with a key to customers, pass two loads
		// customers and meets orders again silently.
		final List<Dataset> datasets = source.getDatasets();
		final List<ForeignKey> fks = new ArrayList<>();
		for (final Dataset d : datasets) {
			final TableIdentifier id = d.getTableIdentifier();
			if (!schemaCache.isTableLoaded(id)) {
				callback.accept("Loading schema for " + id.toDottedString() + "...");
			}
			schemaCache.loadTable(id);
			if (!schemaCache.hasIndexes(id)) {
				callback.accept("Loading foreign keys for " + id.toDottedString() + "...");
			}
			fks.addAll(schemaCache.getIndexes(id));
		}
		final List<TableIdentifier> remainingSchemas = new ArrayList<>();
		for (final ForeignKey fk : fks) {
			remainingSchemas.add(fk.getPrimaryTable().trimmed());
			remainingSchemas.add(fk.getForeignTable().trimmed());
		}
		for (final TableIdentifier id : remainingSchemas) {
			if (!schemaCache.isTableLoaded(id)) {
				callback.accept("Loading schema for " + id.toDottedString() + "...");
			}
			schemaCache.loadTable(id);
		}
	}

	/**
	 * Opens a tab for each of the selected import units
	 */
	final void openSelectedUnits() {
		final List<t3.utils.migration.ImportUnit> units = getSelectedUnits();
		// An empty selection does nothing.
		if (units.isEmpty()) {
			return;
		}

		for (final t3.utils.migration.ImportUnit unit : units) {
			// Units that already have an editor keep their existing tab.
			if (!unitTabsByUnit.containsKey(unit)) {
				openUnitTab(unit);
			}
		}
		// Brings the last selected unit's tab to the front; nothing is selected if its tab cannot
		// be found.
		final t3.utils.migration.ImportUnit lastUnit = units.get(units.size() - 1);
		final MigrationEditor editor = unitTabsByUnit.get(lastUnit);
		final CTabItem item = findTabItem(unitTabFolder, editor);
		if (item != null) {
			unitTabFolder.setSelection(item);
		}
		refreshTitle();
	}

	private void openUnitTab(final t3.utils.migration.ImportUnit unit) {
		final MigrationEditor editor = new MigrationEditor(unitTabFolder, unit, this);
		final CTabItem item = TabFolderUtils.createTabItem(unitTabFolder, 0);
		item.setShowClose(true);
		// Every change made in the editor updates the unit's tab title, the units table and the
		// main tab title.
		editor.activate(() -> {
			refreshUnitTabTitle(unit);
			unitsViewer.refresh();
			refreshTitle();
		});
		item.setControl(editor);
		unitTabsByUnit.put(unit, editor);
		item.addDisposeListener(e -> {
			// Removed by value, because the listener only knows the editor, not the unit key.
			unitTabsByUnit.values().remove(editor);
			// State updates are skipped while the application shuts down.
			if (!AppContext.getInstance().isShuttingDown()) {
				updateState();
			}
		});
		refreshUnitTabTitle(unit);
	}

	/**
	 * Opens the BulkEditDialog and, upon completing it successfully, applies the result to all selected units
	 */
	final void bulkEditUnits() {
		final BulkEditDialog dialog = new BulkEditDialog(getShell());
		dialog.setTitle("Bulk edit import units");
		// Any result other than 0 cancels without changing units.
		if (dialog.open() != 0) {
			return;
		}
		// Each dialog field is optional: a blank database, a null mode or a null inclusion flag
		// leaves that property of the selected units unchanged.
		final List<t3.utils.migration.ImportUnit> units = getSelectedUnits();
		if (StringUtils.isNotBlank(dialog.getTargetDatabase())) {
			units.forEach(u -> u.setTargetDatabase(dialog.getTargetDatabase()));
		}
		if (dialog.getInsertionMode() != null) {
			units.forEach(u -> u.setInsertionMode(dialog.getInsertionMode()));
		}
		if (dialog.getIncludedInJob() != null) {
			units.forEach(u -> u.setIncludedInJob(dialog.getIncludedInJob()));
		}
		unitsViewer.refresh();
		refreshTitle();
	}

	/**
	 * Removes the selected units
	 */
	final void removeSelectedUnits() {
		// Units are removed from the job first; closing their tabs afterwards fires the dispose
		// listener, which also drops them from unitTabsByUnit.
		final List<t3.utils.migration.ImportUnit> units = getSelectedUnits();
		for (final t3.utils.migration.ImportUnit u : units) {
			job.removeUnit(u);
		}
		for (final t3.utils.migration.ImportUnit u : units) {
			final MigrationEditor exist = unitTabsByUnit.get(u);
			if (exist != null) {
				final CTabItem item = findTabItem(unitTabFolder, exist);
				if (item != null) {
					item.dispose();
				}
			}
		}
		unitsViewer.refresh();
		refreshTitle();
	}

	CheckboxTableViewer unitsViewer;

	final List getSelectedUnits() {
		// Casts every selected row to ImportUnit, keeping the selection order.
		return (List) unitsViewer.getStructuredSelection().toList().stream().map(t3.utils.migration.ImportUnit.class::cast).collect(Collectors.toList());
	}

	/**
	 * Uses the source dataset's display name, or a placeholder when no source table is set;
	 * nothing changes unless the unit has a live tab.
	 */
	private void refreshUnitTabTitle(final t3.utils.migration.ImportUnit unit) {
		final Dataset dataset = unit.getImportConfiguration().getSource();
		String title;
		if (dataset != null) {
			title = dataset.getDisplayName();
		} else {
			title = "(no source table set)";
		}
		final MigrationEditor editor = unitTabsByUnit.get(unit);
		if (editor != null) {
			final CTabItem item = findTabItem(unitTabFolder, editor);
			if (!TabFolderUtils.isDisposed(item)) {
				item.setText(title);
			}
		}
	}

	JdbcDatabase sqlConnection;
	/**
	 * Bound to the current source connection and replaced or cleared with it; volatile because
	 * background fetches read it.
	 */
	volatile MetadataCache schemaCache;
	private String databaseName;
	CollectionTreeBinder progressSink;

	/**
	 * Cancels a running metadata load first, with interruption, then closes the connection,
	 * logging rather than throwing on failure, and finally resets the tab's connection state.
	 */
	final void closeSourceConnection() {
		if (prefetchFuture != null) {
			prefetchFuture.cancel(true);
		}
		if (sqlConnection != null) {
			try {
				sqlConnection.close();
			} catch (final Exception e) {
				Logger.warn(e);
			}
			sqlConnection = null;
		}
		clearSourceConnection();
	}

	/**
	 * Each connection gets a fresh cache. Widget updates go through runOnUiThread, and the run
	 * button is enabled only while a connection is set.
	 */
	void setSourceConnection(final JdbcDatabase conn) {
		sqlConnection = conn;
		schemaCache = new MetadataCache(conn);
		job.setSourceConnectionId(conn.getConnectionInfo().getId());

		TabFolderUtils.runOnUiThread(previewPanel, () -> {
			previewPanel.setConnectionInfo(conn.getConnectionInfo());
			contentComposite.layout(true, true);
		});
		TabFolderUtils.runOnUiThread(runToolItem, () -> runToolItem.setEnabled(sqlConnection != null));
		// Every unit must have a source dataset here, since getSource() is dereferenced for each
		// one.
		final List<TableIdentifier> tables = (List<TableIdentifier>) job.getUnits().stream().map(u -> u.getImportConfiguration().getSource().getTableIdentifier()).collect(Collectors.toList());
		if (!tables.isEmpty()) {
			final ListenableFuture prefetch = prefetchSchemas(tables);
			Futures.addCallback(prefetch, (Consumer<Void>) (f) -> TabFolderUtils.runOnUiThread(SqlMigrationTab.this, () -> {
				try {
					// Tables the cache marks as failed count as missing. If units read a.orders
					// and a.items and the connection lacks a.items, the dialog lists a.items;
					// choosing Remove, index 0, drops every unit sourced from it, while Keep
					// leaves the job as it is.
					final List<TableIdentifier> missingTables = (List<TableIdentifier>) tables.stream().filter(schemaCache::isFailed).collect(Collectors.toList());
					if (!missingTables.isEmpty()) {
						final String description = String.format("Some of the configured source tables cannot be found in the current SQL connection ('%s'). Do you wish to keep them in the configuration?\n\nThe affected tables are:\n\n%s", conn.getConnectionInfo().toDisplayString(true), missingTables.stream().map(TableIdentifier::toDottedString).collect(Collectors.joining("\n")));
						final int res = ChoiceDialog.show(getShell(), "Unresolved references", description, ChoiceDialog.builder().severity(MessageSeverity.WARNING).buttons("Remove", "Keep").checkbox(false).cancelable(false));
						if (res == 0) {
							final List<t3.utils.migration.ImportUnit> toRemove = (List<t3.utils.migration.ImportUnit>) job.getUnits().stream().filter(u -> {
								final TableIdentifier table = u.getImportConfiguration().getSource().getTableIdentifier();
								return table != null && missingTables.contains(table);
							}).collect(Collectors.toList());
							for (final t3.utils.migration.ImportUnit u : toRemove) {
								job.removeUnit(u);
							}
						}
						// Title and table are refreshed for either answer whenever any table was
						// missing.
						refreshTitle();
						unitsViewer.refresh();
					}
				} catch (final Exception e) {
					DialogUtils.showError(getShell(), "Error", e);
				}
			}), (Consumer<Throwable>) Logger::error);
		}
	}

	/**
	 * Clears the job's source connection id as well as the local fields; the posted UI update then
	 * disables the run button because sqlConnection is null.
	 */
	private void clearSourceConnection() {
		sqlConnection = null;
		schemaCache = null;
		job.setSourceConnectionId(null);
		TabFolderUtils.runOnUiThread(SqlMigrationTab.this, () -> {
			previewPanel.clear();
			contentComposite.layout(true, true);
			runToolItem.setEnabled(sqlConnection != null);
			unitsViewer.refresh();
		});
	}

	@Override
	public void dispose() {
		// Closing the connection runs on a separate thread so the UI thread does not wait for it;
		// super.dispose runs straight away.
		new Thread(this::closeSourceConnection).start();
		super.dispose();
	}

	private TabHolder tabHolder;
	private TaskSaveHandler jobEditor;
	Composite contentComposite;
	ServerConnectionBox previewPanel;
	private CTabFolder unitTabFolder;
	private ProgressPanel presenter;
	ToolItem runToolItem;

	/**
	 * Runs import for the selected ImportUnits after warning the user about missing information and asking them for confirmation
	 */
	final void runMigration() {
		runImport(getSelectedUnits());
	}

	/**
	 * Runs import for all the included ImportUnits after warning the user about missing information and asking them for confirmation
	 */
	private void runAllUnits() {
		runImport(job.getIncludedUnits());
	}

	private void runImport(final List<t3.utils.migration.ImportUnit> list) {
		// Each unit is copied through a toMap/fromMap round trip, so the run uses a snapshot that
		// later edits in the tab cannot change.
		final List<t3.utils.migration.ImportUnit> units = (List<t3.utils.migration.ImportUnit>) list.stream().map(u -> ImportUnit.fromMap(u.toMap())).collect(Collectors.toList());

		final List<ValidationIssue> warnings = job.validate(units);
		if (!warnings.isEmpty()) {
			// Only the first validation issue is shown, and nothing runs while any issue exists.
			final ValidationIssue issue = warnings.get(0);
			DialogUtils.openWarning(getShell(), issue.title, issue.description);
			return;
		}

		// The message states the unit count, with the noun pluralized by that count, for example
		// three units.
		if (!DialogUtils.openConfirm(getShell(), "Confirm import", String.format("Data will be imported into %d %s", units.size(), StringUtils3.pluralize("collection", units.size())))) {
			return;
		}

		// Without a license the limit notice is shown, and the import still proceeds.
		if (SqlMigrationJob.isUnlicensed()) {
			showRowLimitDialog(getShell());
		}

		// Failures from the run are logged and shown with details instead of propagating.
		try {
			job.runUnits(units);
		} catch (final Exception e) {
			Logger.warn(e);
			DialogUtils.showErrorDetails(getShell(), "Error during import", e.getMessage(), e);
		}
	}

	/**
	 * @return the descriptions of the validation issues of the included units
	 */
	private List getImportWarnings() {
		// Supplies TaskSaveHandler with the issue descriptions for the included units only.
		return (List) job.validate(job.getIncludedUnits()).stream().map(i -> i.description).collect(Collectors.toList());
	}

	/**
	 * The target database is the tab's database if set, otherwise the table's catalog, or its
	 * schema when the catalog is empty: catalog "" and schema sales with table orders give
	 * database sales and collection orders. The mapping reads schemaCache, so the schema should
	 * already be fetched.
	 */
	private t3.utils.migration.ImportUnit buildUnit(final TableIdentifier table) {
		final t3.utils.migration.ImportUnit unit = new t3.utils.migration.ImportUnit();
		if (Strings.isNullOrEmpty(databaseName)) {
			unit.setTargetDatabase(Strings.isNullOrEmpty(table.getCatalog()) ? table.getSchema() : table.getCatalog());
		} else {
			unit.setTargetDatabase(databaseName);
		}
		unit.setTargetCollection(table.getTable());

		unit.setImportConfiguration(new SchemaDocumentMapper(schemaCache).buildTable(table));
		return unit;
	}

	private MigrationFromSqlTask newJobForName(final String taskName) {
		// The task receives a copy, so later edits in the tab do not alter it.
		return new MigrationFromSqlTask(taskName, job.copy());
	}

	/**
	 * Matches tabs by control identity and skips disposed items; a null control gives null.
	 */
	private static CTabItem findTabItem(final CTabFolder folder, final Control control) {
		if (control == null) {
			return null;
		}
		for (final CTabItem item : folder.getItems()) {
			if (!TabFolderUtils.isDisposed(item) && item.getControl() == control) {
				return item;
			}
		}
		return null;
	}

	// Getters
	JdbcDatabase getSqlConnection() {
		return sqlConnection;
	}

	MetadataCache getSchemaCache() {
		return schemaCache;
	}

	// Tabs
	@Override
	public boolean checkUnsaved() {
		// Returning true lets the close go ahead. With unsaved changes, pending edits are flushed
		// first; a dialog result of 0 allows closing at once, and any other result allows it only
		// if the job no longer differs from the snapshot afterwards.
		if (isModified()) {
			TabFolderUtils.flushEdits(this);
			final UnsavedChangesDialog dlg = new UnsavedChangesDialog(getShell(), jobEditor);
			if (dlg.open() == 0) {
				return true;
			}
			return !isModified();
		}
		return true;
	}

	@Override
	public boolean requestClose(final boolean bulk) {
		return checkUnsaved();
	}

	// Dialogs
	static void showIntroDialog(final Shell shell) {
		DialogUtils.showPageDialog(shell, "Migrating your SQL database to MongoDB", createInstructionsContent(), 5, new String[]{IDialogConstants.OK_LABEL}, 0);
	}

	/**
	 * Displays the first-steps dialog with instructions for the migration tab.
	 */
	public static void showFirstStepsDialog(final Shell shell) {
		DialogUtils.showPageDialog(shell, "First steps: Migrating your SQL database to MongoDB", createInstructionsContent(), 5, "migration_from_sql_instructions", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
	}

	/**
	 * Returns a builder rather than widgets, so each dialog creates fresh content inside its own
	 * parent.
	 */
	private static Function<Composite, Control> createInstructionsContent() {
		return parent -> {
			final Composite outer = new Composite(parent, 0);
			outer.setLayout(LayoutBuilder.builder().create());

			final Label label = new Label(outer, 64);
			label.setText("The SQL → MongoDB Migration tab lets you import data from multiple SQL tables into MongoDB in just a few steps:\n");
			label.setLayoutData(GridDataBuilder.builder().span(4, 1).grab(true, false).create());

			DialogFactory.createBulletList(outer, Lists.newArrayList("Choose a source SQL connection.", "Add one or more import units in the Overview tab. (<a href=\"" + Links.MIGRATION_FROM_SQL_TUTORIAL_IMPORT_UNIT.getUrl() + "\">What's an import unit?</a>)", "Double-click on an import unit to further define table relationships and how they should map to the MongoDB document structure.", "View the resulting documents in the JSON preview panel.", "Once your configuration is set, select Run Migration from the toolbar."));

			final Link link = new Link(outer, 64);
			link.setText("\nReady to migrate your database? View the full <a href=\"" + Links.MIGRATION_FROM_SQL_TUTORIAL.getUrl() + "\">SQL → MongoDB Migration documentation</a> at our <a href=\"" + Links.KNOWLEDGE_BASE.getUrl() + "\">Knowledge Base</a>.\n");
			TabFolderUtils.configureLink(link);
			link.setLayoutData(GridDataBuilder.builder().span(4, 1).grab(true, false).create());

			return outer;
		};
	}

	/**
	 * Displays a warning dialog about the limit of 1,000 documents per imported collection
	 * @param shell the shell for the dialog
	 */
	public static void showRowLimitDialog(final Shell shell) {
		final LicenseResult license = AppInfo.getLicense();
		// The proof-of-concept wording is used only for a valid proof-of-concept license; every
		// other case is called a free trial.
		final String licenseName = license.isValid() && license.isProofOfConcept() ? "proof-of-concept license" : "free trial";
		DialogUtils.showPageDialog(shell, "This migration is limited to 1,000 documents per collection", (Function<Composite, Control>) parent -> {
			final Link link = new Link(parent, 64);
			link.setText("Your " + licenseName + " grants you access to all Enterprise features, including SQL Migration with a limit of 1,000 documents per collection.\n\nTo import tables of unlimited size, learn more about our Enterprise license or get in touch with our Sales team at <a href=\"mailto:" + Links.SALES_EMAIL.getUrl() + "\">" + Links.SALES_EMAIL.getUrl() + "</a>.");
			TabFolderUtils.configureLink(link);
			link.setLayoutData(GridDataBuilder.builder().span(4, 1).grab(true, false).create());
			return link;
		}, 5, "migration_from_sql_1000_documents_limit", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
	}


}
