/*
 * Builds the restore tab for a mongodump folder: createSourcePart, called during the base
 * constructor, adds a target-database field and a checkable list of the dump's collections, and
 * restores earlier checks from the first saved import unit. Each later path change relists the
 * collections with all of them checked. dumpRoot decides whether the chosen folder is a whole dump
 * or one database's folder, and listCollections, the oplog and gzip checks and createTask all
 * start from it. The checked rows become SourceTargetDescriptors, which both sourceErrors and the
 * created task read.
 */
package t3.utils.export.restore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.task.BsonFolderImportTask;
import app.task.BsonImportTask;
import t3.dataman.ui.AppContext;
import t3.utils.export.formatoptions.ArgumentList;
import t3.utils.export.formatoptions.SourceTargetDescriptor;
import t3.utils.export.units2.BsonImportUnit;
import t3.utils.widgets.tabs.ClosableTabItem;

/**
 * The tab of a mongorestore import of a mongodump folder: the collections found in the folder
 * (a dump of several databases or the folder of one database), those checked are restored,
 * into their own database or into the one given.
 */
public class BsonFolderRestoreTab extends BsonRestoreTab {

	private Table collections;
	private Text databaseText;

	public BsonFolderRestoreTab(Composite parent, ClosableTabItem item, BsonFolderImportTask task) {
		super(parent, item, task, task.getSourceFolder(), true);
	}

	@Override
	protected void createSourcePart(Composite parent) {
		Composite part = new Composite(parent, SWT.NONE);
		part.setLayout(new GridLayout(2, false));
		part.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new Label(part, SWT.NONE).setText("Into database (empty: each into its own):");
		databaseText = new Text(part, SWT.BORDER);
		databaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		databaseText.addModifyListener(e -> markDirty());
		collections = new Table(part, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.heightHint = 150;
		collections.setLayoutData(data);
		collections.addListener(SWT.Selection, e -> markDirty());
		BsonImportUnit saved = getFirstSettings();
		// A null list means there is no saved unit, so every listed collection starts checked;
		// with a saved unit the list holds its source namespaces and only those start checked.
		List<String> checked = saved == null ? null : new ArrayList<>();
		if (saved != null) {
			for (Object o : saved.getSourceTargetDescriptors()) {
				SourceTargetDescriptor d = (SourceTargetDescriptor) o;
				checked.add(d.getSourceNamespace());
				// A target database that differs from the source one was typed in by the user;
				// with several descriptors the last differing one is shown.
				if (!d.getTargetDatabase().equals(d.getSourceDatabase())) {
					databaseText.setText(d.getTargetDatabase());
				}
			}
		}
		listCollections(checked);
	}

	@Override
	protected void sourceChanged() {
		// Skips the refresh while the table does not exist yet.
		if (collections != null) {
			listCollections(null);
		}
	}

	/** The dump root of the chosen folder: itself, or its parent when it is one database's folder. */
	private Path dumpRoot() {
		Path folder = Paths.get(pathText.getText().trim());
		// Example: "/dumps/shop" holding "orders.bson" gives "/dumps"; "/dumps" itself holds only
		// folders and stays the root. A folder with no parent is kept as it is.
		return hasBsonFiles(folder) && folder.getParent() != null ? folder.getParent() : folder;
	}

	private static boolean hasBsonFiles(Path folder) {
		try (Stream<Path> files = Files.list(folder)) {
			// Matches names such as "orders.bson" and "orders.bson.gz"; a folder that cannot be
			// listed counts as having none.
			return files.anyMatch(f -> f.getFileName().toString().matches(".+\\.bson(\\.gz)?"));
		} catch (IOException e) {
			return false;
		}
	}

	/** Lists the "database.collection" names of the dump; checked ones stay checked (null: all). */
	private void listCollections(List<String> checked) {
		collections.removeAll();
		if (pathText.getText().trim().isEmpty()) {
			return;
		}
		Path root = dumpRoot();
		Path chosen = Paths.get(pathText.getText().trim());
		try (Stream<Path> databases = Files.list(root)) {
			databases.filter(Files::isDirectory).sorted().forEach(database -> {
				// When the chosen folder is one database's folder the root is its parent, so only
				// the sibling equal to the chosen folder is listed.
				if (!chosen.equals(root) && !database.equals(chosen)) {
					return;
				}
				try (Stream<Path> files = Files.list(database)) {
					files.map(f -> f.getFileName().toString()).filter(n -> n.matches(".+\\.bson(\\.gz)?")).sorted()
							.forEach(name -> {
								// Example: folder "shop" and file "orders.bson.gz" give
								// "shop.orders"; descriptors later splits the database off again
								// at the first dot.
								String namespace = database.getFileName() + "." + name.replaceAll("\\.bson(\\.gz)?$", "");
								TableItem item = new TableItem(collections, SWT.NONE);
								item.setText(namespace);
								item.setChecked(checked == null || checked.contains(namespace));
							});
				} catch (IOException e) {
					// an unreadable database folder lists nothing
				}
			});
		} catch (IOException e) {
			// a folder that does not exist lists nothing; sourceErrors tells
		}
	}

	@Override
	protected boolean supportsRestoreUsers() {
		return true;
	}

	/** The oplog of a dump made with --oplog lies at its top level. */
	@Override
	protected boolean supportsOplogReplay() {
		Path root = dumpRoot();
		return Files.exists(root.resolve("oplog.bson")) || Files.exists(root.resolve("oplog.bson.gz"));
	}

	/** A dump made with --gzip holds .bson.gz files. */
	@Override
	protected boolean supportsGzip() {
		// Depth 2 reaches the root, its database folders and the files inside them.
		try (Stream<Path> files = Files.walk(dumpRoot(), 2)) {
			return files.anyMatch(f -> f.getFileName().toString().endsWith(".bson.gz"));
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected List<String> sourceErrors() {
		List<String> errors = new ArrayList<>();
		if (!Files.isDirectory(Paths.get(pathText.getText().trim()))) {
			errors.add("The mongodump folder does not exist");
		} else if (descriptors().isEmpty()) {
			errors.add("Check the collections to restore");
		}
		return errors;
	}

	private List<SourceTargetDescriptor> descriptors() {
		List<SourceTargetDescriptor> descriptors = new ArrayList<>();
		String targetDatabase = databaseText.getText().trim();
		for (TableItem item : collections.getItems()) {
			if (item.getChecked()) {
				String namespace = item.getText();
				// Every listed namespace holds a dot, so dot is at least 0. Example:
				// "shop.orders.old" gives database "shop" and collection "orders.old"; an empty
				// target database keeps "shop".
				int dot = namespace.indexOf('.');
				String database = namespace.substring(0, dot);
				String collection = namespace.substring(dot + 1);
				descriptors.add(new SourceTargetDescriptor(database, collection,
						targetDatabase.isEmpty() ? database : targetDatabase, collection));
			}
		}
		return descriptors;
	}

	@Override
	protected BsonImportTask createTask(String name) {
		BsonFolderImportTask created = new BsonFolderImportTask(name, targetConnectionId());
		created.setSourceFolder(pathText.getText().trim());
		List units = new ArrayList();
		// One unit covers the whole dump: its root, the selected options in page order and the
		// checked namespaces.
		units.add(new BsonImportUnit(dumpRoot(), new ArgumentList(selectedArguments()), new ArrayList(descriptors())));
		created.setImportUnits(units);
		return created;
	}

	@Override
	protected void run() {
		// The cast holds because createTask here always builds a BsonFolderImportTask; the run
		// uses what the screen shows now, under the task's name.
		AppContext.getInstance().runTask((BsonFolderImportTask) createTask(task.getName()));
	}
}
