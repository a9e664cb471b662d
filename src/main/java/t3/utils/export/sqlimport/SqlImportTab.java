/*
 * Builds an SQL-to-collection import form whose state lives in one SqlImportUnit, settings, which
 * every widget writes into and which save, run and the window state read. Table columns are read
 * on a shared background pool, and each read takes a number from schemaRequestId. Clearing the
 * table or closing the connection bumps that number, so any reply still pending carries an
 * outdated one. Column mappings live in fieldModel and are copied into settings as saved mappings
 * at every markDirty, preview and run. The tab closes the JDBC connection it holds when it is
 * disposed, whether it opened it or was given it.
 */
package t3.utils.export.sqlimport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import app.task.SqlImportTask;
import app.task.Task;
import app.tasks.ui.TaskSaveHandler;
import app.tasks.ui.TaskToolBar;
import db.sqlnosql.SqlUtils;
import t3.dataman.ui.TabManager;
import t3.dataman.ui.AppContext;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.sqlnosql.jdbc.Table2;
import t3.sqlnosql.schema.DefaultExportSettings;
import t3.utils.bson.export.task.SqlExporter;
import t3.utils.collectionexport.DocumentCollector;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.export.InsertionMode;
import t3.utils.export.restore.CollectionTreeBinder;
import t3.utils.export.units2.ImportExecutor;
import t3.utils.export.units2.ImportTarget;
import t3.utils.export.units2.SqlImportUnit;
import t3.utils.migration.SchemaReader;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.widgets.tabs.BaseComposite;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.TabFolder2;

/**
 * The tab of an SQL import: the source table, the mapping of its columns to fields (name, type,
 * imported or not), the target collection, and a preview of the first documents. Run imports the
 * table in the background.
 */
public class SqlImportTab extends BaseComposite {

	/**
	 * Row limit passed to SchemaReader for the preview, and also shown in the preview heading.
	 */
	private static final int PREVIEW_DOCUMENTS = 10;

	/** Shows the preview documents as JSON text, or why there are none. */
	static final class PreviewPanel extends Composite {
		private final Text text;

		PreviewPanel(Composite parent) {
			super(parent, SWT.NONE);
			setLayout(new GridLayout(1, false));
			new Label(this, SWT.NONE).setText("Preview (first " + PREVIEW_DOCUMENTS + " documents):");
			text = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
			text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}

		/**
		 * False leaves the text as it is; the caller then replaces it with documents or an error.
		 */
		void setLoading(boolean loading) {
			if (loading) {
				text.setText("Loading preview...");
			}
		}

		void showDocuments(List documents) {
			// The list is taken to hold strings, and documents are separated by a blank line.
			text.setText(String.join("\n\n", (List<String>) documents));
		}

		void clear() {
			text.setText("");
		}

		void setErrorMessage(String message) {
			text.setText("The preview failed: " + message);
		}

		String getText() {
			return text.getText();
		}
	}

	/**
	 * One cached pool serves every tab. Threads are created on demand and idle ones reused, so
	 * schema reads and previews of several tabs can run at once.
	 */
	private static final ListeningExecutorService BACKGROUND = MoreExecutors.listeningDecorator(
			Executors.newCachedThreadPool(app.utils.NamedThread.factory("SQL import")));

	/**
	 * Package-private fields, so the helper classes built with this tab can reach them.
	 */
	final SqlImportUnit settings;
	final Map<String, String> fieldErrors = new HashMap<>();
	final AtomicInteger schemaRequestId = new AtomicInteger();
	JdbcDatabase connection;
	FieldMappingModel fieldModel;
	CheckboxTableViewer fieldViewer;
	PreviewPanel previewPanel;
	private String taskName;
	private Label tableLabel;
	private CollectionTreeBinder targetConnection;
	private Text databaseText;
	private Text collectionText;
	private Combo modeCombo;

	private SqlImportTab(Composite parent, SqlImportUnit settings, String taskName, JdbcDatabase connection) {
		super(parent, SWT.NONE);
		this.settings = settings;
		this.taskName = taskName;
		this.connection = connection;
		// A connection that is passed in is stored in settings too, so the unit built from
		// settings carries it.
		if (connection != null) {
			settings.setSqlConnection(connection);
		}
		build();
		// On dispose the tab closes its connection, including one that create passed in.
		addListener(SWT.Dispose, e -> closeConnection());
	}

	/** Restores a tab of the saved window state. */
	public SqlImportTab(SqlImportTabDefinition state, Parameters p) {
		// Restored tabs start without a connection; refresh opens one from the saved source id.
		this((Composite) p.get("parent"), SqlImportUnit.fromMap((Map) state.get("unit")), (String) state.get("name"), null);
		// Runs on a later turn of the UI event loop, after construction returns, and is skipped if
		// the tab was closed in between.
		getDisplay().asyncExec(() -> {
			if (!isDisposed()) {
				refresh();
			}
		});
	}

	public static SqlImportTab create(TabFolder2 folder, ClosableTabItem item, SqlImportUnit unit, String name,
			JdbcDatabase connection) {
		SqlImportTab tab = new SqlImportTab(folder, unit, name, connection);
		tab.afterCreate();
		// The schema is read only when both a table and a connection are known. Otherwise the
		// field table stays empty until a table is selected.
		if (unit.getTable() != null && connection != null) {
			tab.loadSchema();
		}
		return tab;
	}

	private void build() {
		// Full-width rows span all four columns; a label row takes one column, and its field spans
		// the other three.
		setLayout(new GridLayout(4, false));
		TaskSaveHandler handler = new TaskSaveHandler(taskName, this::errors, getShell(),
				name -> new SqlImportTask((String) name, unitToRun()), task -> onSaved((Task) task), this::run);
		new TaskToolBar(this, SWT.NONE, handler).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
		new Label(this, SWT.NONE).setText("SQL connection:");
		Combo sqlCombo = new Combo(this, SWT.READ_ONLY);
		sqlCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		List<SqlConnectionInfo> sqlConnections = ConnectionRegistry.getInstance().getNodes();
		for (SqlConnectionInfo info : sqlConnections) {
			sqlCombo.add(info.getName());
			// Combo items are added in the order of sqlConnections, so the selection index maps
			// back to the same entry. The entry whose id matches the saved source is preselected.
			if (info.getId().equals(settings.getSourceConnectionId())) {
				sqlCombo.select(sqlCombo.getItemCount() - 1);
			}
		}
		// Choosing an entry opens the new connection at once, under a busy cursor.
		sqlCombo.addListener(SWT.Selection, e -> useSqlConnection(sqlConnections.get(sqlCombo.getSelectionIndex())));
		Button select = button("Select Table...", () -> new SelectTableHandler(this).onSelectTable());
		Button clear = button("Clear", () -> new SelectTableHandler(this).onClear());
		ToolbarActionListener toolbar = new ToolbarActionListener(this);
		button("Refresh", toolbar::onRefresh);
		button("Reset Mappings", toolbar::onReset);
		setWidgetId(select, "selectTable");
		setWidgetId(clear, "clearTable");

		tableLabel = new Label(this, SWT.NONE);
		tableLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		showTableName();

		targetConnection = CollectionTreeBinder.create(this, "Target connection:", true);
		if (settings.getTargetConnectionId() != null) {
			targetConnection.select(settings.getTargetConnectionId());
		}
		// Each target change writes a new ImportTarget into settings through targetChanged.
		targetConnection.addConnectionListener(c -> targetChanged());
		new Label(this, SWT.NONE).setText("Database:");
		databaseText = text(settings.getTarget().getTargetDatabase());
		new Label(this, SWT.NONE).setText("Collection:");
		collectionText = text(settings.getTarget().getTargetCollection());
		new Label(this, SWT.NONE).setText("Insertion mode:");
		modeCombo = new Combo(this, SWT.READ_ONLY);
		modeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		for (InsertionMode mode : InsertionMode.values()) {
			modeCombo.add(mode.toLongDescription());
		}
		modeCombo.select(settings.getTarget().getInsertionMode().ordinal());
		modeCombo.addListener(SWT.Selection, e -> targetChanged());

		Button primaryKeyToggle = new Button(this, SWT.CHECK);
		primaryKeyToggle.setText("Use the primary key as _id");
		primaryKeyToggle.setSelection(settings.getOptions().getSelected());
		primaryKeyToggle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 4, 1));
		primaryKeyToggle.addSelectionListener(new SelectionToggleListener(this, primaryKeyToggle));

		SashForm sash = new SashForm(this, SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		fieldViewer = CheckboxTableViewer.newCheckList(sash, SWT.BORDER | SWT.FULL_SELECTION);
		fieldViewer.getTable().setHeaderVisible(true);
		fieldViewer.setContentProvider(new RowContentProvider());
		fieldViewer.setCheckStateProvider(new FieldCheckStateProvider(this));
		// Only editable mappings take the new check. For any other row the viewer is refreshed so
		// its check is drawn again from the check state provider.
		fieldViewer.addCheckStateListener(event -> {
			if (event.getElement() instanceof EditableFieldMapping) {
				((EditableFieldMapping) event.getElement()).setSelected(event.getChecked());
				refreshPreview();
				markDirty();
			} else {
				fieldViewer.refresh();
			}
		});
		column("Column", 180, new FieldNameLabelProvider(), null);
		column("SQL type", 120, new FieldValueLabelProvider(), null);
		column("Field", 180, new FieldColorLabelProvider(this), new NameEditingSupport(this, fieldViewer));
		column("Type", 150, new FieldTypeLabelProvider(), new FieldTypeEditingSupport(this, fieldViewer));
		ColumnViewerToolTipSupport.enableFor(fieldViewer);
		// The preview sits below the field table in the same vertical sash.
		previewPanel = new PreviewPanel(sash);

	}

	private Button button(String label, Runnable action) {
		Button button = new Button(this, SWT.PUSH);
		button.setText(label);
		button.addListener(SWT.Selection, e -> action.run());
		return button;
	}

	private Text text(String value) {
		Text text = new Text(this, SWT.BORDER);
		text.setText(value == null ? "" : value);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		text.addModifyListener(e -> targetChanged());
		return text;
	}

	private void column(String title, int width, ColumnLabelProvider labels, EditingSupport editing) {
		TableViewerColumn column = new TableViewerColumn(fieldViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(labels);
		if (editing != null) {
			column.setEditingSupport(editing);
		}
	}

	private void targetChanged() {
		// Guards against calls that come before build has created modeCombo and collectionText.
		if (modeCombo == null || collectionText == null) {
			return;
		}
		// Without a picked connection the saved id is kept, so a target connection that is not
		// available now is not lost.
		UUID id = targetConnection.getConnection() != null ? targetConnection.getConnection().getId()
				: settings.getTargetConnectionId();
		settings.setTarget(new ImportTarget(id, databaseText.getText().trim(), collectionText.getText().trim(),
				InsertionMode.values()[Math.max(0, modeCombo.getSelectionIndex())]));
		markDirty();
	}

	private void showTableName() {
		String table = settings.getTable();
		// For example, schema 'dbo' and table 'orders' show 'Table: dbo.orders'; a null schema
		// shows 'Table: orders'.
		tableLabel.setText(table == null ? "No table selected"
				: "Table: " + (settings.getSchema() == null ? "" : settings.getSchema() + ".") + table);
	}

	/** The control that the schema and preview callbacks run their UI work against. */
	public Widget getTabContent() {
		return this;
	}

	/** Opens the SQL connection of the import when there is none, and reads the table again. */
	public void refresh() {
		// Opens a connection only if none is open and a source id is saved. A failure is logged
		// and shown in the preview, and leaves connection null, so no schema is read.
		if (connection == null && settings.getSourceConnectionId() != null) {
			Object info = ConnectionRegistry.getInstance().findConnection(settings.getSourceConnectionId());
			if (info instanceof SqlConnectionInfo) {
				BusyIndicator.showWhile(getDisplay(), () -> {
					try {
						connection = ((SqlConnectionInfo) info).buildConnection();
					} catch (Exception e) {
						Logger.error(e, "Cannot open the SQL connection");
						previewPanel.setErrorMessage(e.getMessage());
					}
				});
			}
		}
		if (connection != null && settings.getTable() != null) {
			loadSchema();
		}
	}

	/** Takes the table as the source, with its columns mapped afresh. */
	public void selectTable(String catalog, String schema, String table) {
		settings.setTable(catalog, schema, table);
		settings.setSqlConnection(connection);
		// Saved mappings are dropped so the previous table's mappings are not applied to the new
		// table's columns.
		settings.setSavedMappings(null);
		showTableName();
		loadSchema();
	}

	public void clearTable() {
		// Bumps the request number first, so a schema read still running for the old table arrives
		// with an outdated number.
		schemaRequestId.incrementAndGet();
		settings.setTable(null, null, null);
		settings.setSavedMappings(null);
		fieldModel = null;
		fieldErrors.clear();
		fieldViewer.setInput(null);
		previewPanel.clear();
		showTableName();
		markDirty();
	}

	/** Maps every column afresh, as when the table was first selected. */
	public void reset() {
		// Dropping the saved mappings before reloading the schema is what makes every column map
		// afresh.
		settings.setSavedMappings(null);
		if (connection != null && settings.getTable() != null) {
			loadSchema();
		}
		markDirty();
	}

	/** Reads the table's columns in the background; the newest request wins. */
	void loadSchema() {
		// Connection and table names are copied into locals before submitting, so the background
		// read uses this request's values even if the fields change meanwhile.
		int requestId = schemaRequestId.incrementAndGet();
		JdbcDatabase database = connection;
		String catalog = settings.getCatalog();
		String schema = settings.getSchema();
		String table = settings.getTable();
		ListenableFuture<Object> future = BACKGROUND.submit(() -> {
			Table2 found = SqlUtils.findTable(database, catalog, schema, table);
			if (found == null) {
				// A missing table fails the future, sending the outcome down the callback's
				// failure path.
				throw new IllegalStateException("The table " + table + " does not exist");
			}
			return found.readTable();
		});
		// directExecutor runs the callback on the pool thread that finished the read. The callback
		// gets this request's number to compare with the counter.
		Futures.addCallback(future, new SchemaCallback(this, requestId), MoreExecutors.directExecutor());
	}

	/** Reads the first documents with the current mappings in the background and shows them. */
	public void refreshPreview() {
		// No preview is made until the columns are loaded and a connection is open.
		if (fieldModel == null || connection == null) {
			return;
		}
		// Mappings are written to settings first, because the reader is built from
		// settings.toJobSource().
		settings.setSavedMappings(fieldModel.toMaps());
		previewPanel.setLoading(true);
		DocumentCollector documents = new DocumentCollector();
		PreviewLoadListener listener = new PreviewLoadListener(this, documents);
		SchemaReader reader = new SchemaReader(connection, settings.toJobSource(), new DefaultExportSettings(),
				PREVIEW_DOCUMENTS, SchemaReader.NO_LIMIT);
		BACKGROUND.submit(() -> {
			try {
				// Progress updates from the exporter are ignored.
				new SqlExporter(reader, documents).run(status -> {
				});
				listener.onLoaded(null);
			} catch (Throwable t) {
				listener.onError(null, t);
			}
		});
	}

	/** Opens the SQL connection that the table is read from; a table of the former one is cleared. */
	private void useSqlConnection(SqlConnectionInfo info) {
		BusyIndicator.showWhile(getDisplay(), () -> {
			try {
				// The new connection is opened before the old one is closed, so a failed open
				// leaves the current connection in use.
				JdbcDatabase opened = info.buildConnection();
				closeConnection();
				connection = opened;
				settings.setSqlConnection(opened);
				// A table chosen through the former connection is cleared, since it belonged to
				// that source.
				if (settings.getTable() != null) {
					clearTable();
				}
				markDirty();
			} catch (Exception e) {
				Logger.error(e, "Cannot open the SQL connection");
				previewPanel.setErrorMessage(e.getMessage());
			}
		});
	}

	/** What keeps the import from being saved or run; empty when nothing does. */
	private List<String> errors() {
		List<String> errors = new ArrayList<>();
		// Only the ids and names are checked here; whether the table exists and whether the
		// mappings are sound are not.
		if (settings.getSourceConnectionId() == null) {
			errors.add("Choose the SQL connection");
		}
		if (settings.getTable() == null) {
			errors.add("Select the table to import");
		}
		ImportTarget target = settings.getTarget();
		if (target.getConnectionId() == null || target.getTargetDatabase().isEmpty() || target.getTargetCollection().isEmpty()) {
			errors.add("Choose the target connection, database and collection");
		}
		return errors;
	}

	private SqlImportUnit unitToRun() {
		if (fieldModel != null) {
			settings.setSavedMappings(fieldModel.toMaps());
		}
		return settings.copy();
	}

	/** Imports the table into the target in the background. */
	private void run() {
		SqlImportUnit unit = unitToRun();
		// The unit is fixed when Run is pressed, and the background job reports the count that
		// execute returns.
		ImportExecutor.start(AppContext.getInstance(), "SQL Import", unit.getSummary(),
				output -> unit.execute() + " documents imported");
	}

	private void onSaved(Task task) {
		taskName = task.getName();
		TabManager.getInstance().register(this, task);
		ClosableTabItem item = getTabItem();
		if (item != null) {
			item.setText(task.getName());
			item.markSaved();
		}
	}

	@Override
	public void markDirty() {
		// Every change that marks the tab dirty also stores the current mappings, so saved state
		// matches the field table.
		if (fieldModel != null) {
			settings.setSavedMappings(fieldModel.toMaps());
		}
		super.markDirty();
	}

	@Override
	public State createState() {
		// The window state keeps only the unit's map and the task name; the constructor that takes
		// a state reads them back.
		SqlImportTabDefinition state = new SqlImportTabDefinition();
		state.set("unit", settings.toMap());
		state.set("name", taskName);
		return state;
	}

	private void closeConnection() {
		// Bumps the counter before closing, so a schema read in flight comes back outdated.
		schemaRequestId.incrementAndGet();
		if (connection != null) {
			try {
				// A failure while closing is only logged at debug level, and the field is cleared
				// either way.
				connection.close();
			} catch (Exception e) {
				Logger.debug(e, "Closing the SQL connection");
			}
			connection = null;
		}
	}
}
