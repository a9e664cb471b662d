/*
 * Edits one ImportUnit. A row of text fields and a combo writes the target database, collection
 * and insertion mode straight into the unit. A tree shows the unit's mapping nodes, and its
 * context menu and drag and drop pass edits to a RelationshipActionHandler, which calls back into
 * the scope and column helpers here. After each edit, refresh redraws the tree, runs the change
 * callback given to activate and starts a background preview. The preview reads from a copy of the
 * unit rebuilt from its map form. The previewRunning and previewPending flags merge changes that
 * arrive during a read into one more read.
 */
package t3.dataman.migration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.HashMap;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;

import db.sqlnosql.TableIdentifier;
import t3.sqlnosql.data.Column;
import t3.sqlnosql.data.DataType;
import t3.sqlnosql.jdbc.ForeignKey;
import t3.utils.bson.export.task.SqlExporter;
import t3.utils.collectionexport.DocumentCollector;
import t3.utils.export.InsertionMode;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.mapping.ArrayField;
import t3.utils.mapping.ColumnValue;
import t3.utils.mapping.MappingNode;
import t3.utils.mapping.ObjectNode;
import t3.utils.mapping.RelationLine;
import t3.utils.mapping.RelationLink;
import t3.utils.migration.Dataset;
import t3.utils.migration.FieldKey;
import t3.utils.migration.ImportUnit;
import t3.utils.migration.JobSource;
import t3.utils.migration.MetadataCache;
import t3.utils.migration.MetadataSource;
import t3.utils.migration.NameUtils;
import t3.utils.migration.SchemaDocumentMapper;
import t3.utils.migration.SchemaReader;
import t3.utils.state.State;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.tabs.BaseComposite;

/**
 * The tab of one import unit: its target collection, the tree of its document mapping with the
 * actions of {@link RelationshipActionHandler}, and a JSON preview of the first documents the
 * mapping gives, read from the source connection after every change.
 */
class MigrationEditor extends BaseComposite {

    /**
     * Passed twice to SchemaReader as its limits, and shown in the preview's label.
     */
    private static final int PREVIEW_DOCUMENTS = 10;

    private final ImportUnit unit;
    private final SqlMigrationTab tab;
    /**
     * Built as a RelationshipActionHandler in the constructor. It holds this editor and calls back
     * into the helpers below.
     */
    private final TreeEditListener actions;

    /** The column names of a table, which the join-condition pickers offer. */
    final MetadataSource metadata;
    /** The datasets that the relations of this editor have added, by name. */
    final Map<String, Dataset> objectsByName = new HashMap<>();
    final FieldMover fieldMover = new FieldMover();
    final PreviewView view;

    private TreeViewer treeViewer;
    /**
     * A no-op until activate supplies the tab's callback, so edits made before activation notify
     * nothing.
     */
    private Runnable onChange = () -> {
    };
    /**
     * previewRunning marks a read in progress, and previewPending records that another change
     * arrived during it.
     */
    private boolean previewRunning;
    private boolean previewPending;

    MigrationEditor(CTabFolder parent, ImportUnit unit, SqlMigrationTab tab) {
        super(parent, SWT.NONE);
        this.unit = unit;
        this.tab = tab;
        this.actions = new RelationshipActionHandler(this);
        // Reads the tab's cache on every call, so a cache set later is still used; with no cache,
        // every table has no columns.
        this.metadata = table -> tab.getSchemaCache() == null ? Collections.emptyList()
                : tab.getSchemaCache().getColumnNamesOf(table);
        setLayout(LayoutBuilder.fillDefaults().margins(5, 5).spacing(5, 5).create());

        createTargetRow();
        SashForm sash = new SashForm(this, SWT.HORIZONTAL);
        sash.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        createTree(sash);
        view = new PreviewView(sash);
        // The tree gets 55 parts of the width and the preview 45.
        sash.setWeights(new int[]{55, 45});
    }

    ImportUnit getUnit() {
        return unit;
    }

    private JobSource source() {
        return unit.getImportConfiguration();
    }

    // ------------------------------------------------------------------ layout

    private void createTargetRow() {
        Composite row = new Composite(this, SWT.NONE);
        row.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        row.setLayout(LayoutBuilder.fillDefaults().numColumns(6).spacing(6, 0).create());

        new Label(row, SWT.NONE).setText("Target database:");
        Text database = new Text(row, SWT.BORDER);
        database.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        database.setText(Objects.toString(unit.getTargetDatabase(), ""));
        // Each keystroke writes the trimmed text into the unit and runs the callback, but starts
        // no preview.
        database.addListener(SWT.Modify, e -> {
            unit.setTargetDatabase(database.getText().trim());
            onChange.run();
        });

        new Label(row, SWT.NONE).setText("Target collection:");
        Text collection = new Text(row, SWT.BORDER);
        collection.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        collection.setText(Objects.toString(unit.getTargetCollection(), ""));
        collection.addListener(SWT.Modify, e -> {
            unit.setTargetCollection(collection.getText().trim());
            onChange.run();
        });

        new Label(row, SWT.NONE).setText("Insertion mode:");
        Combo mode = new Combo(row, SWT.READ_ONLY);
        for (InsertionMode m : InsertionMode.values()) {
            mode.add(m.toLongDescription());
        }
        // The items are added in values() order, so an enum ordinal is a combo index and the other
        // way round.
        mode.select(unit.getInsertionMode().ordinal());
        mode.addListener(SWT.Selection, e -> {
            unit.setInsertionMode(InsertionMode.values()[mode.getSelectionIndex()]);
            onChange.run();
        });
    }

    private void createTree(Composite parent) {
        Composite box = new Composite(parent, SWT.NONE);
        box.setLayout(LayoutBuilder.fillDefaults().spacing(0, 3).create());
        new Label(box, SWT.NONE).setText("Document mapping (right-click a node to edit it):");
        treeViewer = new TreeViewer(box, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        treeViewer.getTree().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        treeViewer.setContentProvider(new MappingContentProvider());
        treeViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((TreeEntry) element).getLabel();
            }
        });
        treeViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);

        Menu menu = new Menu(treeViewer.getTree());
        treeViewer.getTree().setMenu(menu);
        // The menu is rebuilt each time it opens, from the selection at that moment.
        menu.addListener(SWT.Show, e -> fillMenu(menu));

        Transfer[] types = new Transfer[]{TextTransfer.getInstance()};
        treeViewer.addDragSupport(DND.DROP_MOVE, types, new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                TreeEntry entry = selectedEntry();
                // Only entries with a parent object can be dragged, so the root line and the
                // unnamed content under a line stay where they are.
                event.doit = entry != null && entry.parentObject != null;
                dragged = event.doit ? entry : null;
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                // The payload is only the field name; the drop works on the dragged entry kept in
                // this editor, not on the transferred text.
                event.data = dragged == null ? "" : dragged.name;
            }
        });
        treeViewer.addDropSupport(DND.DROP_MOVE, types, new TreeDropAdapter());
    }

    /**
     * Shared by the drag source and TreeDropAdapter, and cleared when a drop is performed.
     */
    private TreeEntry dragged;

    /**
     * Called when the tab opens: shows the mapping, loads the metadata of its tables and then
     * previews it. The callback runs after every change of the unit.
     */
    void activate(Runnable onChange) {
        this.onChange = onChange;
        // The JobSource is the viewer input, and getElements wraps its root node in a single
        // entry.
        treeViewer.setInput(source());
        if (tab.getSqlConnection() != null) {
            // The first preview waits until execute has loaded the metadata of the unit's tables.
            execute(this::schedulePreview);
        } else {
            view.setErrorMessage("No SQL connection: choose the source connection in the Overview tab.");
        }
    }

    /**
     * Runs the action once the metadata of the unit's tables is loaded.
     */
    void execute(Runnable action) {
        // Both a connection and a schema cache are required; otherwise the user is told and the
        // action never runs.
        if (tab.getSqlConnection() == null || tab.getSchemaCache() == null) {
            DialogUtils.openInformation(getShell(), "No SQL connection",
                    "Choose the source SQL connection in the Overview tab first.");
            return;
        }
        tab.loadMetadata(source(), action);
    }

    /**
     * Shows the changed mapping, tells the tab and reads a new preview.
     */
    void refresh() {
        // The tree is refreshed and fully expanded before the callback runs and the new preview
        // starts.
        treeViewer.refresh();
        treeViewer.expandAll();
        onChange.run();
        schedulePreview();
    }

    // ------------------------------------------------------------------ messages

    void showDuplicateName(String name) {
        DialogUtils.openWarning(getShell(), "Duplicate field name", "The object already has a field named '" + name + "'.");
    }

    void showInvalidName(String name) {
        DialogUtils.openWarning(getShell(), "Invalid field name",
                "'" + name + "' is not a valid field name: it may not contain '.' or start with '$'.");
    }

    void showNoFieldsMessage() {
        DialogUtils.openInformation(getShell(), "No columns", "There are no SQL columns to choose from here.");
    }

    // ------------------------------------------------------------------ metadata for the actions

    MetadataCache getMetadataOrganizer() {
        return tab.getSchemaCache();
    }

    SchemaDocumentMapper getAutoFieldBuilder() {
        return new SchemaDocumentMapper(tab.getSchemaCache());
    }

    /**
     * The datasets whose rows are at hand where the link reads: those of the rows around it and
     * its own.
     */
    List<Dataset> getSourceColumns(RelationLink link) {
        return scopeOf(link);
    }

    /** The datasets whose rows are at hand in the object. */
    List<Dataset> getNodeSourceColumns(ObjectNode node) {
        return scopeOf(node);
    }

    List<Column> getFieldColumns(ObjectNode node) {
        return columnsOf(scopeOf(node));
    }

    List<Column> getValueColumns(ColumnValue value) {
        return columnsOf(scopeOf(value));
    }

    /** The columns of the rows an array reads. */
    List<Column> getLinkColumns(RelationLink link) {
        // Unlike the other column lists, these come only from the link's own datasets, not from
        // the rows around it.
        return columnsOf(link.getDatasets());
    }

    List<Column> getTableColumns(Dataset dataset) {
        return columnsOf(Collections.singletonList(dataset));
    }

    /** The dataset column that a column of the lists above stands for. */
    FieldKey getFullDefinition(Column column) {
        // Works only for columns from the lists above, which are all DatasetColumn; any other
        // Column fails the cast.
        return ((DatasetColumn) column).key;
    }

    /** The tables that a relation from the datasets can read: the far ends of their foreign keys and the tables themselves. */
    List<TableIdentifier> getChildCandidates(List<Dataset> datasets) {
        // The LinkedHashSet drops duplicates but keeps the order in which tables were first seen:
        // the ends of each foreign key, then the datasets' own tables. For example, one key whose
        // foreign table is orders and primary table is customers, read from a dataset of orders,
        // gives orders, customers, and orders is not added a second time.
        Set<TableIdentifier> tables = new LinkedHashSet<>();
        for (ForeignKey fk : getArrayCandidates(datasets)) {
            tables.add(fk.getForeignTable().trimmed());
            tables.add(fk.getPrimaryTable().trimmed());
        }
        for (Dataset dataset : datasets) {
            tables.add(dataset.getTableIdentifier());
        }
        return new ArrayList<>(tables);
    }

    /** The foreign keys of the datasets' tables. */
    List<ForeignKey> getArrayCandidates(List<Dataset> datasets) {
        Set<ForeignKey> keys = new LinkedHashSet<>();
        MetadataCache cache = tab.getSchemaCache();
        if (cache != null) {
            for (Dataset dataset : datasets) {
                // The keys of every dataset's table are merged, and a key reached through two
                // datasets of the same table appears once.
                keys.addAll((List<ForeignKey>) cache.getIndexes(dataset.getTableIdentifier()));
            }
        }
        return new ArrayList<>(keys);
    }

    /**
     * Asks for any other table of the connection, for the child table of a relation; null when
     * cancelled.
     */
    TableIdentifier getExistingNames() {
        // The picker lists the tables of the tab's connection.
        TablePickerDialog picker = new TablePickerDialog(getShell(), tab.getSqlConnection(), false);
        picker.setTitle("Select child table");
        if (picker.open() != Window.OK || picker.getSelectedTable() == null) {
            return null;
        }
        t3.sqlnosql.jdbc.Table2 table = picker.getSelectedTable();
        TableIdentifier id = new TableIdentifier(table.getCatalog(), table.getSchema(), table.getName()).trimmed();
        try {
            // The table's metadata is loaded into the cache before the id is returned. A failure
            // shows the error and is treated like a cancel.
            tab.getSchemaCache().loadTable(id);
        } catch (Exception e) {
            DialogUtils.showError(getShell(), "Error", e);
            return null;
        }
        return id;
    }

    /**
     * A new dataset of the table, named after it with a suffix when the unit reads a dataset of
     * that name already.
     */
    Dataset getUniqueStructure(TableIdentifier table) {
        // The names of the unit's datasets and of the datasets added by relations in this editor
        // are all taken.
        Set<String> names = source().getDatasets().stream().map(Dataset::getName).collect(Collectors.toSet());
        names.addAll(objectsByName.keySet());
        String name = NameUtils.makeUnique(table.getTable(), names);
        return new Dataset(table.getCatalog(), table.getSchema(), table.getTable(), name);
    }

    private List<Column> columnsOf(List<Dataset> datasets) {
        List<Column> columns = new ArrayList<>();
        MetadataCache cache = tab.getSchemaCache();
        // Without a cache, the result is an empty list rather than null.
        if (cache == null) {
            return columns;
        }
        for (Dataset dataset : datasets) {
            for (Column column : cache.getColumns2(dataset)) {
                // Each column is wrapped with a key made of the dataset's name, not the table's,
                // so two datasets of one table give distinct keys. For example, a table read as
                // datasets c and c2 yields keys (c, ID) and (c2, ID).
                columns.add(new DatasetColumn(column, new FieldKey(dataset.getName(), column.getColumnName())));
            }
        }
        return columns;
    }

    /**
     * The datasets at hand at a node, link or line: those of every line from the root down to it,
     * with the datasets they link one-to-one.
     */
    private List<Dataset> scopeOf(Object target) {
        List<Dataset> scope = findScope(source().getRootNode(), target, new ArrayList<>());
        // A target that is not found in the tree gives an empty scope.
        return scope == null ? new ArrayList<>() : scope;
    }

    /**
     * Walks depth-first from the node, carrying the datasets of the lines passed so far, and
     * returns null when the target is not at or below the node.
     */
    private static List<Dataset> findScope(MappingNode node, Object target, List<Dataset> scope) {
        if (node == null) {
            return null;
        }
        if (node instanceof RelationLine) {
            RelationLine line = (RelationLine) node;
            // A copy, so the datasets of this line never leak into the scope of sibling fields
            // higher up.
            List<Dataset> inner = new ArrayList<>(scope);
            inner.addAll(line.getLink().getDatasets());
            // A line, its link, or a one-to-one link nested in it gets the scope that includes the
            // line's own datasets.
            if (line == target || line.getLink() == target) {
                return inner;
            }
            if (containsLink(line.getLink(), target)) {
                return inner;
            }
            return findScope(line.getContent(), target, inner);
        }
        // A target that is not a line gets the scope of the lines above it.
        if (node == target) {
            return scope;
        }
        if (node instanceof ObjectNode) {
            // Fields are searched in order, and the first match wins.
            for (Pair<String, MappingNode> field : ((ObjectNode) node).getFields()) {
                List<Dataset> found = findScope(field.getValue(), target, scope);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean containsLink(RelationLink link, Object target) {
        // Recurses through nested one-to-one links at any depth.
        for (RelationLink linked : link.getOneToOneLinks()) {
            if (linked == target || containsLink(linked, target)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ preview

    /**
     * Reads the first documents of the mapping in the background; a change during a read reads
     * again once it ends.
     */
    private void schedulePreview() {
        // Nothing is read without a connection or after disposal, including the rerun requested
        // from the finally block below.
        if (tab.getSqlConnection() == null || isDisposed()) {
            return;
        }
        // Changes during a read only set the flag, so any number of them lead to one more read.
        // For example, three edits during a read give exactly one rerun after it ends.
        if (previewRunning) {
            previewPending = true;
            return;
        }
        previewRunning = true;
        previewPending = false;
        view.setLoading(true);
        // The thread works on a unit rebuilt from the current unit's map form, not on the live
        // unit that the UI keeps editing.
        ImportUnit snapshot = ImportUnit.fromMap(unit.toMap());
        DocumentCollector collector = new DocumentCollector();
        DocumentsListener listener = new DocumentsListener(this, collector);
        new NamedThread(() -> {
            try {
                SchemaReader reader = new SchemaReader(tab.getSqlConnection(), snapshot.getImportConfiguration(),
                        snapshot.getRowToDocumentOptions(), PREVIEW_DOCUMENTS, PREVIEW_DOCUMENTS);
                // Progress reports are ignored.
                new SqlExporter(reader, collector).run(status -> {
                });
                // The listener was built with the same collector, and is told whether any
                // documents came back.
                if (collector.getDocuments().isEmpty()) {
                    listener.onEmpty(null);
                } else {
                    listener.onSuccess(null);
                }
            } catch (Throwable e) {
                Logger.debug(e);
                listener.onError(null, e);
            } finally {
                // The flags are reset on the UI thread, and a change that arrived during the read
                // starts the next read from there.
                TabFolderUtils.asyncExec(() -> {
                    previewRunning = false;
                    if (previewPending) {
                        schedulePreview();
                    }
                });
            }
        }, "SQL migration preview").start();
    }

    @Override
    public State createState() {
        return new SqlUnitTabType(this);
    }

    // ------------------------------------------------------------------ the tree

    /**
     * An element of the tree: a node under its name in its parent object, or the root line.
     */
    private static final class TreeEntry {
        /**
         * Null for the root line and for the unnamed content under a line. This is what makes
         * those entries impossible to drag, rename, move or remove.
         */
        final ObjectNode parentObject;
        final String name;
        final MappingNode node;

        TreeEntry(ObjectNode parentObject, String name, MappingNode node) {
            this.parentObject = parentObject;
            this.name = name;
            this.node = node;
        }

        /** The object whose fields are shown under this entry, if any. */
        ObjectNode contentObject() {
            // For a line whose content is an object, that object's fields appear directly under
            // the line entry, with no entry for the object itself.
            if (node instanceof ObjectNode) {
                return (ObjectNode) node;
            }
            if (node instanceof RelationLine && ((RelationLine) node).getContent() instanceof ObjectNode) {
                return (ObjectNode) ((RelationLine) node).getContent();
            }
            return null;
        }

        String getLabel() {
            // ArrayField is tested before RelationLine and ObjectNode, so its label is used even
            // if the node is also one of those types.
            if (node instanceof ArrayField) {
                RelationLink link = ((ArrayField) node).getLink();
                return name + "  [ ]  rows of " + describe(link);
            }
            if (node instanceof RelationLine) {
                // The root line has no name and shows as "Documents".
                return (name == null ? "Documents" : name) + "  from rows of " + describe(((RelationLine) node).getLink());
            }
            if (node instanceof ObjectNode) {
                return name + "  { }";
            }
            if (node instanceof ColumnValue) {
                ColumnValue value = (ColumnValue) node;
                String column = value.getColumnQuery().toString();
                String type = value.getColumnOptions() == null ? "" : " (" + value.getColumnOptions().getDescription() + ")";
                // The arrow points from the column query to the name, and a nameless value shows
                // as "value".
                return (name == null ? "value" : name) + "  \u2190 " + column + type;
            }
            return String.valueOf(name);
        }

        private static String describe(RelationLink link) {
            // Joins render as source.parent = dataset.child terms joined by "and", and one-to-one
            // links are appended recursively. For example, a link with display name D, name o,
            // source table c and a join from ID to C_ID gives "D where c.ID = o.C_ID".
            StringBuilder sb = new StringBuilder(link.getDataset().getDisplayName());
            if (link.getJoins() != null) {
                sb.append(" where ").append(link.getJoins().stream()
                        .map(j -> link.getSourceTable() + "." + j.getParentColumn() + " = " + link.getDataset().getName() + "." + j.getChildColumn())
                        .collect(Collectors.joining(" and ")));
            }
            for (RelationLink linked : link.getOneToOneLinks()) {
                sb.append(", one-to-one ").append(describe(linked));
            }
            return sb.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TreeEntry)) {
                return false;
            }
            TreeEntry other = (TreeEntry) o;
            // getChildren builds new entries on every call. Equality by parent identity, node
            // identity and name lets the viewer match an entry to the one it had before a refresh.
            return parentObject == other.parentObject && node == other.node && Objects.equals(name, other.name);
        }

        @Override
        public int hashCode() {
            // Built from the same node identity and name as equals, so entries that are equal get
            // the same hash.
            return System.identityHashCode(node) * 31 + Objects.hashCode(name);
        }
    }

    private static final class MappingContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object input) {
            // The single top entry has no parent object and no name.
            return new Object[]{new TreeEntry(null, null, ((JobSource) input).getRootNode())};
        }

        @Override
        public Object[] getChildren(Object parent) {
            TreeEntry entry = (TreeEntry) parent;
            List<TreeEntry> children = new ArrayList<>();
            ObjectNode object = entry.contentObject();
            if (object != null) {
                for (Pair<String, MappingNode> field : object.getFields()) {
                    children.add(new TreeEntry(object, field.getKey(), field.getValue()));
                }
            } else if (entry.node instanceof RelationLine && ((RelationLine) entry.node).getContent() != null) {
                // Content that is not an object, such as a single value, appears as one unnamed
                // child entry.
                children.add(new TreeEntry(null, null, ((RelationLine) entry.node).getContent()));
            }
            return children.toArray();
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            // The children are built to answer this, so an expand arrow appears only where there
            // is content.
            return getChildren(element).length > 0;
        }
    }

    private TreeEntry selectedEntry() {
        return (TreeEntry) treeViewer.getStructuredSelection().getFirstElement();
    }

    /**
     * The entries of the context menu for the selected node.
     */
    private void fillMenu(Menu menu) {
        // SWT.Show fires each time the menu opens, so the items from the previous opening are
        // disposed first.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        List<TreeEntry> selection = (List<TreeEntry>) treeViewer.getStructuredSelection().toList();
        TreeEntry entry = selectedEntry();
        if (entry == null) {
            return;
        }
        // Node actions are offered only for a single selection; with several entries selected,
        // only removal is offered.
        if (selection.size() == 1) {
            ObjectNode object = entry.contentObject();
            if (entry.node instanceof RelationLine) {
                RelationLine line = (RelationLine) entry.node;
                item(menu, "Add one-to-one relationship...", () -> actions.addOneToOneRelationship(line));
            }
            if (object != null) {
                item(menu, "Add field...", () -> actions.addField(object));
                item(menu, "Add child object...", () -> actions.addChildObject(object));
                item(menu, "Add one-to-many relationship (array)...", () -> actions.addOneToManyRelationship(object));
            }
            if (entry.node instanceof ArrayField) {
                ArrayField array = (ArrayField) entry.node;
                new MenuItem(menu, SWT.SEPARATOR);
                item(menu, "Array content: object", () -> actions.setObjectContent(array));
                item(menu, "Array content: value of a column...", () -> actions.setValueContent(array));
                item(menu, "Array content: array of a related table...", () -> actions.setArrayContent(array));
                item(menu, "Clear array content", () -> actions.clearContent(array));
            }
            if (entry.node instanceof ColumnValue) {
                ColumnValue value = (ColumnValue) entry.node;
                if (entry.parentObject != null) {
                    // A named field is configured through its object and name, and an unnamed
                    // value directly.
                    item(menu, "Configure field...", () -> actions.configureField(entry.parentObject, entry.name));
                } else {
                    item(menu, "Configure value...", () -> actions.configureValue(value));
                }
            }
            if (entry.parentObject != null) {
                new MenuItem(menu, SWT.SEPARATOR);
                item(menu, "Rename...", () -> rename(entry));
                item(menu, "Move up", () -> actions.moveUp(entry.parentObject, entry.name));
                item(menu, "Move down", () -> actions.moveDown(entry.parentObject, entry.name));
            }
        }
        // Entries without a parent object are skipped, so selecting only the root offers no
        // Remove.
        List<Pair<ObjectNode, String>> removable = selection.stream().filter(e -> e.parentObject != null)
                .map(e -> new Pair<>(e.parentObject, e.name)).collect(Collectors.toList());
        if (!removable.isEmpty()) {
            item(menu, removable.size() == 1 ? "Remove" : "Remove selected", () -> actions.removeChildren(removable));
        }
    }

    private static void item(Menu menu, String text, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> action.run());
    }

    private void rename(TreeEntry entry) {
        InputDialog dialog = new InputDialog(getShell(), "Rename field", "New name:", entry.name, null);
        if (dialog.open() == Window.OK) {
            // The dialog has no validator, so the entered text goes to renameChild unchecked.
            actions.renameChild(entry.parentObject, entry.name, dialog.getValue());
        }
    }

    /**
     * Moves a dragged field into an object (dropped on it) or next to a field (dropped above or
     * below it).
     */
    private final class TreeDropAdapter extends ViewerDropAdapter {
        TreeDropAdapter() {
            super(treeViewer);
        }

        @Override
        public boolean validateDrop(Object target, int operation, TransferData transferType) {
            // A drop needs a drag that started in this tree and a target other than the dragged
            // entry.
            if (dragged == null || !(target instanceof TreeEntry) || target.equals(dragged)) {
                return false;
            }
            TreeEntry entry = (TreeEntry) target;
            // Dropping on an entry needs an entry that shows object fields and is not the dragged
            // node. Dropping before or after an entry needs a target with a parent object, which
            // rules out the root.
            return getCurrentLocation() == LOCATION_ON ? entry.contentObject() != null && entry.contentObject() != dragged.node
                    : entry.parentObject != null;
        }

        @Override
        public boolean performDrop(Object data) {
            TreeEntry target = (TreeEntry) getCurrentTarget();
            TreeEntry source = dragged;
            // Cleared before the action runs, so a failing action leaves no stale drag behind.
            dragged = null;
            if (target == null || source == null) {
                return false;
            }
            int location = getCurrentLocation();
            if (location == LOCATION_ON) {
                actions.moveChild(source.parentObject, source.name, target.contentObject());
            } else if (location == LOCATION_BEFORE) {
                actions.moveChildBefore(source.parentObject, source.name, target.parentObject, target.name);
            } else if (location == LOCATION_AFTER) {
                actions.moveChildAfter(source.parentObject, source.name, target.parentObject, target.name);
            } else {
                // A drop at any other location, such as none, is refused.
                return false;
            }
            return true;
        }
    }

    /**
     * Moves a field up or down among the fields of its object.
     */
    static final class FieldMover {
        void moveUp(ObjectNode node, String name) {
            node.moveUp(name);
        }

        void moveDown(ObjectNode node, String name) {
            node.moveDown(name);
        }
    }

    /**
     * A column of a dataset: the table's column, known by the dataset's name.
     */
    private static final class DatasetColumn extends Column {
        private final Column column;
        final FieldKey key;

        DatasetColumn(Column column, FieldKey key) {
            // Takes the name, SQL type and scale of the table's column; getMappedType below also
            // reads from that column.
            super(column.getColumnName(), column.getSqlType(), null, column.getScale());
            this.column = column;
            this.key = key;
        }

        @Override
        public DataType getMappedType() {
            return column.getMappedType();
        }
    }

    /**
     * The JSON preview: the documents as text, or what keeps them from showing.
     */
    static final class PreviewView extends Composite {
        private final Text text;

        PreviewView(Composite parent) {
            super(parent, SWT.NONE);
            setLayout(LayoutBuilder.fillDefaults().spacing(0, 3).create());
            new Label(this, SWT.NONE).setText("JSON preview (first " + PREVIEW_DOCUMENTS + " documents):");
            text = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
            text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        }

        void setLoading(boolean loading) {
            // Passing false leaves the text as it is until the next result replaces it.
            if (loading) {
                text.setText("Loading preview...");
            }
        }

        void setItems(List<String> items) {
            // Documents are separated by a blank line.
            text.setText(String.join("\n\n", items));
        }

        void clear() {
            text.setText("(no documents)");
        }

        void setErrorMessage(String message) {
            text.setText("The preview failed: " + message);
        }

        String getText() {
            return text.getText();
        }
    }
}
