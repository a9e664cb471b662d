/*
 * Shows and edits the files of one GridFS bucket through a GridFsStore. Every bucket operation
 * (list, upload, download, rename, delete, view) goes through run. run sets a status text, counts
 * the call in running and hands the work to TaskRunner; its callback then runs a follow-up, in
 * most cases refresh. refresh lists the bucket again and passes the list to showFiles, which keeps
 * a sorted copy and makes it the viewer's input. Tool bar actions read the selection, ask through
 * dialogs and then call the public operations.
 */
package t3.dataman.toolbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.dataman.ui.AppContext;
import t3.utils.bson.tasks.ActionTask;
import t3.utils.bson.tasks.CallbackTask;
import t3.utils.bson.tasks.TaskRunner;
import t3.utils.connman.Connection3;
import t3.utils.gridfs.GridFsFile;
import t3.utils.gridfs.GridFsSortField;
import t3.utils.gridfs.GridFsStore;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.tabs.BaseComposite;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.TabFolder2;

/**
 * The tab of a GridFS bucket: the files of the bucket in a table (name, size, upload date,
 * content type, id), sortable by column, with upload, download, view, rename, delete and refresh.
 * The bucket calls run off the UI thread; the table is filled when they end.
 */
public class GridFsTab extends BaseComposite {
	/**
	 * Keys of integer preferences that the constructor reads into replaceExisting and confirmView.
	 */
	static final String PREF_REPLACE = "gridfs_replace";
	static final String PREF_CONFIRM_VIEW = "gridfs_confirm_view";

	final AppContext appWindow;
	final Connection3 connection;
	final String database;
	final String bucketName;
	final ClosableTabItem tabItem;
	final GridFsStore store;
	final Image fileImage = ImageLoader.getImage("/t3/utils/fc/16x16/page_white.png");
	/** Whether an upload replaces the files of the same name (preference "gridfs_replace"). */
	boolean replaceExisting;
	/** Whether viewing a file asks first (preference "gridfs_confirm_view", unset = yes). */
	boolean confirmView;

	private final TableViewer viewer;
	private final Label statusLabel;
	/**
	 * The last listing, sorted by sortField and ascending; showFiles replaces it with a new list
	 * each time, and getFiles hands out copies.
	 */
	private List<GridFsFile> files = new ArrayList<>();
	/**
	 * Starts as Name ascending, which createColumns mirrors in the table's sort indicator.
	 */
	private GridFsSortField sortField = GridFsSortField.NAME;
	private boolean ascending = true;
	private TableColumn sortColumn;
	/**
	 * Number of calls started by run whose callback has not yet run: run increments it, the
	 * callback decrements it, and isBusy tests it for more than zero.
	 */
	private int running;

	/**
	 * Creates a closable item in the main tab folder, builds the tab into it (the constructor sets
	 * the item's text, image and control), then selects it.
	 */
	public static GridFsTab open(AppContext appWindow, Connection3 connection, String database, String bucket) {
		TabFolder2 folder = appWindow.getFolderComposite().getTabFolder();
		ClosableTabItem item = appWindow.getFolderComposite().createTabItem(folder, SWT.NONE, true);
		GridFsTab tab = new GridFsTab(folder, appWindow, connection, item, database, bucket);
		appWindow.getFolderComposite().selectTab(item);
		return tab;
	}

	public GridFsTab(Composite parent, AppContext appWindow, Connection3 connection, ClosableTabItem tabItem, String database,
			String bucketName) {
		super(parent, SWT.NONE);
		this.appWindow = appWindow;
		this.connection = connection;
		this.database = database;
		this.bucketName = bucketName;
		this.tabItem = tabItem;
		this.store = new GridFsStore(connection, database, bucketName);
		// Replace is on only for the value 1 and confirm is off only for 0, so a stored 2 gives
		// replace off and confirm on.
		replaceExisting = AppSettings.getInstance().getPreferences().getInteger(PREF_REPLACE, 0) == 1;
		confirmView = AppSettings.getInstance().getPreferences().getInteger(PREF_CONFIRM_VIEW, 1) != 0;

		// One column, so the tool bar, table and status label stack in creation order;
		// createToolBar needs the two flags read above for its check items.
		setLayout(LayoutBuilder.fillDefaults().numColumns(1).spacing(0, 2).margins(2, 2).create());
		createToolBar();
		viewer = new TableViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.getTable().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		createColumns();
		// A double click does the same as the View button.
		viewer.addDoubleClickListener(e -> viewSelected());
		statusLabel = new Label(this, SWT.NONE);
		statusLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

		// With no tab item the composite is built but no item text, image or control is set.
		if (tabItem != null) {
			tabItem.setText(database + "." + bucketName);
			tabItem.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/gridfs.png"));
			tabItem.setControl(this);
		}
		// Must come after the status label exists, since run writes the status at once.
		refresh();
	}

	private void createToolBar() {
		ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
		toolBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		ToolItem upload = item(toolBar, SWT.PUSH, "Upload", "/t3/utils/fc/16x16/upload.png", "Upload files to the bucket");
		upload.addSelectionListener(new ToolItemActionListener(this));
		item(toolBar, SWT.PUSH, "Download", "/t3/utils/fc/16x16/download.png", "Save the selected files to a folder")
				.addListener(SWT.Selection, e -> downloadSelected());
		item(toolBar, SWT.PUSH, "View", "/t3/utils/fc/16x16/view.png", "Open the selected file")
				.addListener(SWT.Selection, e -> viewSelected());
		item(toolBar, SWT.PUSH, "Rename", "/t3/utils/fc/16x16/rename.png", "Rename the selected file")
				.addListener(SWT.Selection, e -> renameSelected());
		item(toolBar, SWT.PUSH, "Delete", "/t3/utils/fc/16x16/delete.png", "Delete the selected files")
				.addListener(SWT.Selection, e -> deleteSelected());
		item(toolBar, SWT.PUSH, "Refresh", "/t3/utils/fc/16x16/refresh.png", "Read the files of the bucket again")
				.addListener(SWT.Selection, e -> refresh());
		new ToolItem(toolBar, SWT.SEPARATOR);
		ToolItem options = item(toolBar, SWT.PUSH, "Options", "/t3/utils/fc/16x16/settings.png", "Options of the GridFS tab");
		// The menu's parent is the shell, not this composite, so it would outlive the tab; the
		// dispose listener below removes it with the tab.
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		MenuItem confirm = new MenuItem(menu, SWT.CHECK);
		confirm.setText("Confirm before viewing a file");
		confirm.setSelection(confirmView);
		confirm.addSelectionListener(new GridFsConfirmViewListener(this, confirm));
		MenuItem replace = new MenuItem(menu, SWT.CHECK);
		replace.setText("Replace files of the same name on upload");
		replace.setSelection(replaceExisting);
		replace.addSelectionListener(new GridFsReplaceListener(this, replace));
		options.addSelectionListener(new ToolItemDropdownListener(this, options, toolBar, menu));
		addDisposeListener(e -> menu.dispose());
	}

	private static ToolItem item(ToolBar toolBar, int style, String text, String image, String tip) {
		ToolItem item = new ToolItem(toolBar, style);
		item.setText(text);
		item.setImage(ImageLoader.getImage(image));
		item.setToolTipText(tip);
		return item;
	}

	private void createColumns() {
		// Name uses its own label provider and sort listener; the other columns get text providers
		// and a sortByColumn lambda.
		TableViewerColumn name = column("Name", 260, GridFsSortField.NAME);
		name.setLabelProvider(new NameColumnLabelProvider(this));
		// One formatter in the default locale, shared by every row of the Upload Date column.
		DateFormat dates = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		column("Size", 100, GridFsSortField.SIZE).setLabelProvider(text(f -> Long.toString(f.getLength())));
		column("Upload Date", 170, GridFsSortField.UPLOAD_DATE)
				.setLabelProvider(text(f -> f.getUploadDate() == null ? "" : dates.format(f.getUploadDate())));
		column("Content Type", 140, GridFsSortField.CONTENT_TYPE).setLabelProvider(text(GridFsFile::getContentType));
		column("Id", 220, GridFsSortField.ID).setLabelProvider(text(GridFsFile::getIdText));
		sortColumn = name.getColumn();
		viewer.getTable().setSortColumn(sortColumn);
		viewer.getTable().setSortDirection(SWT.UP);
	}

	private TableViewerColumn column(String title, int width, GridFsSortField field) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		// Stores the sort field on the column itself, so code holding only the column can find its
		// field.
		column.getColumn().setData(field);
		if (field == GridFsSortField.NAME) {
			column.getColumn().addSelectionListener(new SortColumnListener(this, column.getColumn()));
		} else {
			column.getColumn().addListener(SWT.Selection, e -> sortByColumn(column.getColumn(), field));
		}
		return column;
	}

	private static ColumnLabelProvider text(java.util.function.Function<GridFsFile, String> text) {
		return new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Rows that are not GridFsFile show empty text.
				return element instanceof GridFsFile ? text.apply((GridFsFile) element) : "";
			}
		};
	}

	// ---------------------------------------------------------------- state

	public String getDatabase() {
		return database;
	}

	public String getBucketName() {
		return bucketName;
	}

	public Connection3 getConnection() {
		return connection;
	}

	/** The files as the table lists them, in its order. */
	public List<GridFsFile> getFiles() {
		// A copy, so callers cannot reorder or change the tab's list.
		return new ArrayList<>(files);
	}

	/** Whether a bucket call is running. */
	public boolean isBusy() {
		return running > 0;
	}

	public String getStatus() {
		return statusLabel.getText();
	}

	public List<GridFsFile> getSelectedFiles() {
		List<GridFsFile> selected = new ArrayList<>();
		for (Object o : ((IStructuredSelection) viewer.getSelection()).toList()) {
			selected.add((GridFsFile) o);
		}
		return selected;
	}

	public void setSelectedFiles(List<GridFsFile> selected) {
		viewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(selected));
	}

	public void activate() {
		if (tabItem != null && !tabItem.isDisposed()) {
			tabItem.getParent().setSelection(tabItem);
		}
	}

	/** Sorts the rows by the field; the same column again turns the order round. */
	public void sortByColumn(TableColumn column, GridFsSortField field) {
		// Clicking Size on a Name sort gives Size ascending, and clicking Size again gives
		// descending. Clicking Name first turns the initial ascending order round.
		if (column == sortColumn && field == sortField) {
			ascending = !ascending;
		} else {
			ascending = true;
		}
		sortColumn = column;
		sortField = field;
		viewer.getTable().setSortColumn(column);
		viewer.getTable().setSortDirection(ascending ? SWT.UP : SWT.DOWN);
		// Re-sorts the stored listing without reading the bucket again.
		showFiles(files);
	}

	/** The main action of the tool bar: upload files chosen in a file dialog. */
	public void performToolItemAction() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
		dialog.setText("Upload Files to " + bucketName);
		// open returns null when the dialog is cancelled.
		if (dialog.open() == null) {
			return;
		}
		List<File> chosen = new ArrayList<>();
		// getFileNames gives bare names, all in the directory of getFilterPath, so each is joined
		// to that path.
		for (String name : dialog.getFileNames()) {
			chosen.add(new File(dialog.getFilterPath(), name));
		}
		upload(chosen);
	}

	// ---------------------------------------------------------------- bucket calls

	/** Reads the files of the bucket again. */
	public void refresh() {
		// A one-element array lets the call hand its list to the follow-up, since lambdas capture
		// only effectively final locals.
		List<GridFsFile>[] read = new List[1];
		run("Reading files", () -> read[0] = store.list(), () -> showFiles(read[0]));
	}

	/** Uploads the files (named after them), then lists the bucket again. */
	public void upload(List<File> chosen) {
		// Copied now, so turning the option while the upload runs does not change it.
		boolean replace = replaceExisting;
		run("Uploading " + chosen.size() + " file(s)", () -> {
			for (File file : chosen) {
				try (InputStream in = new FileInputStream(file)) {
					// The content type is guessed from the name's extension and is null when
					// unknown. Each stream closes before the next file, and a failing file stops
					// the loop, leaving the earlier files uploaded.
					store.upload(file.getName(), in, URLConnection.guessContentTypeFromName(file.getName()), replace);
				}
			}
		}, this::refresh);
	}

	/** Saves the files into the folder, under their names. */
	public void download(List<GridFsFile> selected, File folder) {
		run("Downloading " + selected.size() + " file(s)", () -> {
			for (GridFsFile file : selected) {
				// Only the last path segment of the stored name is used, so "docs/a.txt" is
				// written as "a.txt" directly in the folder.
				try (OutputStream out = new FileOutputStream(new File(folder, new File(file.getName()).getName()))) {
					store.download(file, out);
				}
			}
		}, () -> setStatus(selected.size() + " file(s) saved to " + folder));
	}

	public void rename(GridFsFile file, String newName) {
		run("Renaming " + file.getName(), () -> store.rename(file, newName), this::refresh);
	}

	public void delete(List<GridFsFile> selected) {
		run("Deleting " + selected.size() + " file(s)", () -> {
			for (GridFsFile file : selected) {
				store.delete(file);
			}
		}, this::refresh);
	}

	/** Saves the file to a temporary folder and opens it with the program the system has for it. */
	public void view(GridFsFile file, Consumer<File> opener) {
		File[] saved = new File[1];
		run("Reading " + file.getName(), () -> {
			// A new temporary directory for each view. Deletion on exit runs in reverse order of
			// registration, so the file goes before its directory.
			File dir = Files.createTempDirectory("gridfs").toFile();
			dir.deleteOnExit();
			saved[0] = new File(dir, new File(file.getName()).getName());
			saved[0].deleteOnExit();
			try (OutputStream out = new FileOutputStream(saved[0])) {
				store.download(file, out);
			}
		}, () -> opener.accept(saved[0]));
	}

	// ---------------------------------------------------------------- tool bar actions

	void downloadSelected() {
		List<GridFsFile> selected = getSelectedFiles();
		// Nothing selected: no folder dialog is shown.
		if (selected.isEmpty()) {
			return;
		}
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setText("Save Files");
		String folder = dialog.open();
		if (folder != null) {
			download(selected, new File(folder));
		}
	}

	void viewSelected() {
		List<GridFsFile> selected = getSelectedFiles();
		// Viewing needs exactly one selected file; zero or several do nothing.
		if (selected.size() != 1) {
			return;
		}
		GridFsFile file = selected.get(0);
		if (confirmView && !DialogUtils.openConfirm(getShell(), "View File",
				"The file " + file.getName() + " is saved to a temporary folder and opened with the program of the system. Continue?")) {
			return;
		}
		view(file, saved -> {
			// launch returns false when the system has no program for the file; the user is then
			// told where it was saved.
			if (!Program.launch(saved.getAbsolutePath())) {
				DialogUtils.openInformation(getShell(), "View File", "The file is saved as " + saved.getAbsolutePath());
			}
		});
	}

	void renameSelected() {
		List<GridFsFile> selected = getSelectedFiles();
		if (selected.size() != 1) {
			return;
		}
		InputDialog dialog = new InputDialog(getShell(), "Rename File", "New name:", selected.get(0).getName(),
				text -> text == null || text.trim().isEmpty() ? "The name is empty" : null);
		if (dialog.open() == Window.OK) {
			rename(selected.get(0), dialog.getValue().trim());
		}
	}

	void deleteSelected() {
		List<GridFsFile> selected = getSelectedFiles();
		// With an empty selection the confirm dialog is never opened, because && short-circuits.
		if (!selected.isEmpty() && DialogUtils.openConfirm(getShell(), "Delete Files",
				"Delete " + selected.size() + " file(s) from the bucket " + bucketName + "?")) {
			delete(selected);
		}
	}

	// ---------------------------------------------------------------- helpers

	private void showFiles(List<GridFsFile> read) {
		// Copies before sorting, so the caller's list (the store's result, or files itself from
		// sortByColumn) is left as it was.
		files = new ArrayList<>(read);
		files.sort(sortField.comparator(ascending));
		// files is updated even when the table is gone, but the viewer and status are touched only
		// while it exists.
		if (!viewer.getTable().isDisposed()) {
			viewer.setInput(files);
			setStatus(files.size() + " file(s)");
		}
	}

	private void setStatus(String text) {
		if (!statusLabel.isDisposed()) {
			statusLabel.setText(text);
		}
	}

	/**
	 * Unlike Runnable, it may throw checked exceptions such as the IOException of the file
	 * streams.
	 */
	interface Call {
		void run() throws Exception;
	}

	private void run(String status, Call call, Runnable then) {
		// Counted before the task starts, so isBusy is true as soon as run returns.
		running++;
		setStatus(status + "...");
		ActionTask task = new ActionTask() {
			@Override
			public void execute() {
				try {
					call.run();
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new IllegalStateException(e.getMessage(), e);
				}
			}
		};
		TaskRunner.run(task, null, new CallbackTask() {
			@Override
			public void run() {
				// Decremented before the dispose check, so the count drops even when the tab was
				// closed meanwhile.
				running--;
				if (isDisposed()) {
					return;
				}
				if (hasError()) {
					setStatus("Failed: " + getException().getMessage());
					// String.valueOf turns a null message into the text "null" instead of passing
					// null to the dialog.
					DialogUtils.showError(getShell(), "GridFS", String.valueOf(getException().getMessage()));
				} else {
					// The follow-up runs only when the call succeeded and the tab still exists.
					then.run();
				}
			}
		});
	}
}
