/*
 * Provides a toolbar of five buttons for adding, renaming and removing collections and adding or
 * dropping databases in a tree shown by a separate TreeViewer. Each button's listener calls back
 * into one method here. That method reads the first selected tree item, asks for a name through
 * InputDialog2 where needed, changes the tree model, refreshes the viewer and reselects the
 * result. The two sets record the collection and database nodes this toolbar created or was given,
 * and updateButtons allows rename, remove and drop only for nodes in those sets. Every button
 * starts disabled, so updateButtons must run on each tree selection change.
 */
package t3.utils.export.fields;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.gui.ImageLoader;
import t3.utils.gui.fieldchooser.InputDialog2;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.containers.CollectionContainer;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class CollectionTreeToolbar extends Composite {

  /**
   * Collections that may be renamed or removed; membership is tested with contains() on the
   * selected node.
   */
  private final Set<CollectionNode> collections;
  /**
   * Databases that may be dropped, tested the same way as collections.
   */
  private final Set<DatabaseNode> databases;
  private ToolBar toolBar;
  private ToolItem addCollectionItem;
  private ToolItem renameCollectionItem;
  private ToolItem removeCollectionItem;
  private ToolItem addDatabaseItem;
  private ToolItem dropDatabaseItem;

  private TreeViewer treeViewer;

  /**
   * Starts with no viewer and empty sets, so setTreeViewer must be called before updateButtons or
   * any button action, because they all read the selection through treeViewer.
   */
  public CollectionTreeToolbar(Composite parent, int style) {
    this(parent, style, null, new HashSet<>(), new HashSet<>());
  }

  public CollectionTreeToolbar(Composite parent, int style, TreeViewer treeViewer, Set<CollectionNode> collections,
                               Set<DatabaseNode> databases) {
    super(parent, style);
    this.treeViewer = treeViewer;
    this.collections = collections;
    this.databases = databases;
    createToolBar();
  }

  public void setTreeViewer(TreeViewer treeViewer) {
    this.treeViewer = treeViewer;
  }

  public Set<CollectionNode> getCollections() {
    return collections;
  }

  public Set<DatabaseNode> getDatabases() {
    return databases;
  }

  private void createToolBar() {
    toolBar = new ToolBar(this, SWT.HORIZONTAL);
    toolBar.setLayout(LayoutBuilder.builder().create());
    toolBar.setLayoutData(GridDataBuilder.builder().create());

    addCollectionItem = new ToolItem(toolBar, SWT.PUSH);
    addCollectionItem.setToolTipText("Add new collection");
    addCollectionItem.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/new_collection_tz.png"));
    addCollectionItem.setEnabled(false);
    addCollectionItem.addSelectionListener(new AddCollectionListener(this));

    renameCollectionItem = new ToolItem(toolBar, SWT.PUSH);
    renameCollectionItem.setToolTipText("Rename collection");
    renameCollectionItem.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/rename_collection_tz.png"));
    renameCollectionItem.setEnabled(false);
    renameCollectionItem.addSelectionListener(new RenameCollectionListener(this));

    removeCollectionItem = new ToolItem(toolBar, SWT.PUSH);
    removeCollectionItem.setToolTipText("Remove collection");
    removeCollectionItem.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/drop_collection_tz.png"));
    removeCollectionItem.setEnabled(false);
    removeCollectionItem.addSelectionListener(new RemoveCollectionListener(this));

    addDatabaseItem = new ToolItem(toolBar, SWT.PUSH);
    addDatabaseItem.setToolTipText("Add new database");
    addDatabaseItem.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/add_database.png"));
    addDatabaseItem.setEnabled(false);
    addDatabaseItem.addSelectionListener(new AddDatabaseListener(this));

    dropDatabaseItem = new ToolItem(toolBar, SWT.PUSH);
    dropDatabaseItem.setToolTipText("Remove database");
    dropDatabaseItem.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database_delete.png"));
    dropDatabaseItem.setEnabled(false);
    dropDatabaseItem.addSelectionListener(new DropDatabaseListener(this));
  }

  /**
   * The button is enabled only on a database that allows collections or on a collection container,
   * so the prompt builds a new node rather than renaming one. The new node is selected before
   * updateButtons runs, and because it is now in collections, rename and remove become enabled for
   * it.
   */
  final void addCollection() {
    CollectionNode collectionNew = promptCollectionName("Add New Collection");
    if (collectionNew != null) {
      collectionNew.setNew(true);
      collections.add(collectionNew);
      treeViewer.refresh(true);
      StructuredSelection selection = new StructuredSelection(collectionNew);
      treeViewer.setSelection(selection, true);
      updateButtons();
    }
  }

  final void removeCollection() {
    TreeNode node = getSelectedNode();
    if (node instanceof CollectionNode) {
      CollectionNode collection = (CollectionNode) node;
      // Detaches the node from its tree model first, then stops tracking it, so both the tree and
      // the toolbar forget it before the refresh.
      collection.remove();
      collections.remove(collection);
      treeViewer.refresh(true);
      updateButtons();
    }
  }

  /**
   * Rename and remove are enabled only for tracked collections, so the prompt takes its rename
   * branch and changes the name of the existing node in place.
   */
  final void renameCollection() {
    CollectionNode collection = promptCollectionName("Rename Collection");
    if (collection != null) {
      treeViewer.refresh(true);
      StructuredSelection selection = new StructuredSelection(collection);
      treeViewer.setSelection(selection, true);
    }
  }

  /**
   * Finds the target database from the selection. A database is used directly, a container through
   * its database, and a collection through its container's database. A selected collection
   * switches the dialog to rename mode with the current name prefilled. Any other node, or no
   * selection, returns null without opening a dialog. Returns the renamed or newly built node on
   * OK, or null on cancel.
   */
  private CollectionNode promptCollectionName(String title) {
    TreeNode node = getSelectedNode();
    CollectionNode collection = null;
    DatabaseNode database = null;
    if (node instanceof DatabaseNode) {
      database = (DatabaseNode) node;
    } else if (node instanceof CollectionContainer) {
      database = ((CollectionContainer) node).getDatabase();
    } else if (node instanceof CollectionNode) {
      collection = (CollectionNode) node;
      database = collection.getContainer().getDatabase();
    } else {
      return null;
    }
    // The lambda needs an effectively final copy because database is reassigned in the branches
    // above.
    final DatabaseNode finalDatabase = database;
    InputDialog2 dialog = new InputDialog2(Display.getCurrent().getActiveShell(), title,
        "Please enter a name for the collection:", collection != null ? collection.getName() : "",
        newName -> finalDatabase != null && finalDatabase.findCollection(newName) != null ? "Collection name already exists" : null);
    if (dialog.open() == Window.OK) {
      if (collection != null) {
        collection.setName(dialog.getValue());
      } else {
        // The new node is built inside the database's collection container. Callers decide whether
        // to track it.
        collection = new CollectionNode(dialog.getValue(), database.getCollectionContainer());
      }
      return collection;
    }
    return null;
  }

  /**
   * Only a selected connection can take a new database, and the dialog rejects any name that
   * connection already finds. On OK the node is tracked and selected, so updateButtons then
   * enables drop for it.
   */
  final void addDatabase() {
    TreeNode node = getSelectedNode();
    if (node instanceof ConnectionNode) {
      ConnectionNode connection = (ConnectionNode) node;
      InputDialog2 dialog = new InputDialog2(Display.getCurrent().getActiveShell(), "Add New Database",
          "Please enter a name for the database:", "",
          newName -> connection.findDatabase(newName) != null ? "Database name already exists" : null);
      if (dialog.open() == Window.OK) {
        String newName = dialog.getValue();
        DatabaseNode newNode = new DatabaseNode(newName, connection);
        databases.add(newNode);
        treeViewer.refresh(true);
        StructuredSelection selection = new StructuredSelection(newNode);
        treeViewer.setSelection(selection, true);
        updateButtons();
      }
    }
  }

  final void dropDatabase() {
    TreeNode node = getSelectedNode();
    if (node instanceof DatabaseNode) {
      DatabaseNode database = (DatabaseNode) node;
      // Removes the database from its connection before dropping it from the tracked set. Without
      // that step the refresh would still show it.
      database.getConnection().removeDatabase(database);
      databases.remove(database);
      treeViewer.refresh(true);
      updateButtons();
    }
  }

  /**
   * An empty selection disables the whole toolbar but leaves each item's own enabled state as it
   * was. Because && binds tighter than ||, a database needs canAddCollections() to allow adding,
   * while any collection container allows it.
   */
  public void updateButtons() {
    TreeNode node = getSelectedNode();
    if (node != null) {
      toolBar.setEnabled(true);
      addCollectionItem.setEnabled(node instanceof DatabaseNode && ((DatabaseNode) node).canAddCollections() || node instanceof CollectionContainer);
      addDatabaseItem.setEnabled(node instanceof ConnectionNode);
      boolean inCollectionNodes = collections.contains(node);
      removeCollectionItem.setEnabled(inCollectionNodes);
      renameCollectionItem.setEnabled(inCollectionNodes);
      dropDatabaseItem.setEnabled(databases.contains(node));
    } else {
      toolBar.setEnabled(false);
    }
  }

  /**
   * Uses only the first selected item, and returns null when nothing is selected. Every item's
   * data is expected to be a TreeNode, or the cast fails.
   */
  private TreeNode getSelectedNode() {
    TreeItem[] selection = treeViewer.getTree().getSelection();
    return selection != null && selection.length != 0 ? (TreeNode) selection[0].getData() : null;
  }
}
