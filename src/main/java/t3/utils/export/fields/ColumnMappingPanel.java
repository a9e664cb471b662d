/*
 * Builds a checkable four-column table that maps source fields to SQL columns, with the ordered
 * row list in entries as the model behind it. Rows arrive through applyScannedFields or
 * loadMappings, both of which go through applyEntries. Sorting, moving, checking and removing rows
 * change entries or the checked flags and then pass getMappings, the checked rows' field and
 * mapping pairs in list order, to the change listener. Menu items, key bindings and cell editors
 * in this package call back into these methods, and the editing flag, set while a name cell is
 * open, disables the buttons until the edit ends.
 */
package t3.utils.export.fields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import db.sqlnosql.SqlFormat;
import app.utils.CheckTableViewer;
import app.utils.Platform;
import app.utils.docsview.FocusCellPainter;
import t3.utils.docsview.tableview.SortMode;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.source.ExportSource;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.ColumnViewerEditorActivationFilter;
import t3.utils.widgets.GridDataBuilder;

/**
 * Widget for mapping source fields to dest SQL columns
 */
public class ColumnMappingPanel extends FieldSelectionPanel2 {

    /**
     * Its input is either entries itself or a copy of it, depending on which method last called
     * setInput.
     */
    CheckTableViewer viewer;
    /**
     * Set through setSqlFormat, which also refreshes the table so every label is recomputed.
     */
    SqlFormat sqlFormat;

    /**
     * Compares display text with String.compareTo, which is case-sensitive, so uppercase names
     * sort before lowercase ones; the custom checks run first, so names decide order only within
     * each group.
     */
    private Comparator ascendingComparator = (Comparator<ColumnEntry>) (o1, o2) -> {
        String n1 = o1.getDisplayText();
        String n2 = o2.getDisplayText();
        //custom fields always last
        if (o1.custom && !o2.custom)
            return 1;
        if (!o1.custom && o2.custom)
            return -1;
        // Reached only when both entries are custom or both are not.
        return n1.compareTo(n2);
    };

    /**
     * Keeps the same grouping as ascending but negates the name comparison, so custom entries stay
     * at the bottom rather than moving to the top; for "a" against "b", compareTo gives -1,
     * negated to 1, so "b" comes first.
     */
    private Comparator descendingComparator = (Comparator<ColumnEntry>) (o1, o2) -> {
        String n1 = o1.getDisplayText();
        String n2 = o2.getDisplayText();
        //custom fields always last
        if (o1.custom && !o2.custom)
            return 1;
        if (!o1.custom && o2.custom)
            return -1;
        return n1.compareTo(n2) * -1;
    };

    /**
     * Restores scan order by ranking each entry by the index of its field in pendingFields, so
     * pendingFields must hold the current scan before this sort runs.
     */
    private Comparator naturalComparator = (Comparator<ColumnEntry>) (o1, o2) -> {
        //custom fields always last
        if (o1.custom && !o2.custom)
            return 1;
        if (!o1.custom && o2.custom)
            return -1;
        // An entry whose field is not in pendingFields gets -1 and sorts ahead of the others in
        // its group; entries with equal ranks keep their relative order because List.sort is
        // stable.
        return Integer.compare(ColumnMappingPanel.this.pendingFields.indexOf(o1.field),
                ColumnMappingPanel.this.pendingFields.indexOf(o2.field));
    };

    /**
     * The model list in display order; getMappings, the move methods and the button and menu
     * states all read positions from it. A new custom row joins it only once
     * FieldNameEditingSupport accepts its name.
     */
    List<ColumnEntry> entries;
    /**
     * Set by FieldNameEditingSupport when a name editor opens and cleared by it or by
     * FieldNameEditorListener on commit or cancel.
     */
    boolean editing = false;
    /**
     * Receives the current checked mappings after each change to rows, order or checks.
     */
    Consumer<List<Pair<DocumentField, SqlColumnMapping>>> changeListener;

    public ColumnMappingPanel(Composite parent, ExportSource source,
                              Consumer<List<Pair<DocumentField, SqlColumnMapping>>> changeListener) {
        super(parent, source);
        this.changeListener = changeListener;
    }

    @Override
    protected void createExtraControls(Composite props) {

        // Holds only the table, because TableColumnLayout lays out the single table inside its
        // composite.
        final Composite tableComposite = new Composite(props, SWT.NONE);
        tableComposite.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).grab(true, true).hint(-1, 175).create());
        viewer = CheckTableViewer.create(tableComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());

        Table table = viewer.getTable();
        final TableColumn sourceColumn = new TableColumn(table, SWT.NONE);
        sourceColumn.setText("Source field");
        final TableColumn sqlColumn = new TableColumn(table, SWT.NONE);
        sqlColumn.setText("SQL column name");
        final TableColumn originalTypeColumn = new TableColumn(table, SWT.NONE);
        originalTypeColumn.setText("Top source type");
        final TableColumn sqlTypeColumn = new TableColumn(table, SWT.NONE);
        sqlTypeColumn.setText("SQL column type");

        // All four columns get the same weight of 30, so each takes a quarter of the table's
        // width.
        TableColumnLayout layout = new TableColumnLayout();
        layout.setColumnData(sourceColumn, new ColumnWeightData(30));
        layout.setColumnData(sqlColumn, new ColumnWeightData(30));
        layout.setColumnData(originalTypeColumn, new ColumnWeightData(30));
        layout.setColumnData(sqlTypeColumn, new ColumnWeightData(30));
        tableComposite.setLayout(layout);

        table.pack();

        // Presents the input collection as a flat list of rows.
        viewer.setContentProvider(new FieldContentProvider(this));
        // Any selection change recomputes which of the panel's buttons are enabled.
        viewer.addSelectionChangedListener(event -> {
            updateButtonStates();
        });
        // A checkbox click goes through applySelection, so ticking a row that is part of a
        // multi-row selection ticks or unticks the whole selection.
        viewer.addCheckStateListener(event -> {
            applySelection(event.getElement(), event.getChecked());
        });

        // move focus to the table when a drag starts on macOS and Linux
        if (Platform.isMac() || Platform.isLinux()) {
            table.addDragDetectListener((DragDetectEvent e) -> {
                table.setFocus();
            });
        }
        // rows are erased without the hot highlight
        table.addListener(SWT.EraseItem, new DragDetailListener(this));

        // Paints the focused cell, and cell editors open only through the activation filter, so
        // keyboard and mouse editing follow its rules.
        FocusCellPainter focusCellPainter = new FocusCellPainter(viewer);
        TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(viewer, focusCellPainter);
        viewer.setFocusCellManager(focusCellManager);

        ColumnViewerEditorActivationFilter eafilter = new ColumnViewerEditorActivationFilter(viewer);
        TableViewerEditor.create(viewer, focusCellManager, eafilter, 40);

        // Source-field column; its editor accepts only custom entries, so scanned names stay
        // fixed, and the composite supplies the shell for the duplicate-name message.
        TableViewerColumn column = new TableViewerColumn(viewer, sourceColumn);
        column.setLabelProvider(new SourceNameLabelProvider(this));
        column.setEditingSupport(new FieldNameEditingSupport(this, viewer, tableComposite));

        viewer.getTable().setHeaderVisible(true);

        TableViewerColumn column2 = new TableViewerColumn(viewer, sqlColumn);
        column2.setLabelProvider(new SqlNameLabelProvider(this));
        column2.setEditingSupport(new ColumnNameEditingSupport(this, viewer));

        // The source-type column has a label provider but no editing support, so it is read-only.
        TableViewerColumn column3 = new TableViewerColumn(viewer, originalTypeColumn);
        column3.setLabelProvider(new SourceTypeLabelProvider(this));

        // The SQL type column is editable through SqlTypeEditingSupport.
        TableViewerColumn column5 = new TableViewerColumn(viewer, sqlTypeColumn);
        column5.setLabelProvider(new SqlTypeLabelProvider(this));
        column5.setEditingSupport(new SqlTypeEditingSupport(this, viewer));

        // Context menu items and keyboard shortcuts both end up in the panel's own methods.
        viewer.getTable().setMenu(createContextMenu(tableComposite));
        viewer.getTable().addKeyListener(new FieldKeyListener(this));
    }

    /**
     * The menu's parent is the shell, not the table, so it is disposed explicitly when
     * tableComposite is disposed.
     */
    private Menu createContextMenu(Composite tableComposite) {
        final Menu menu = new Menu(tableComposite.getShell(), SWT.POP_UP);
        tableComposite.addDisposeListener((DisposeEvent event) -> {
            menu.dispose();
        });

        final ActionMenuItem addFieldItem = new ActionMenuItem(menu, SWT.NONE);
        addFieldItem.setText("Add custom field");
        addFieldItem.setAccelerator(SWT.MOD1 | 'N');
        addFieldItem.addSelectionListener(new AddFieldListener(this));

        final ActionMenuItem delFieldItem = new ActionMenuItem(menu, SWT.NONE);
        delFieldItem.setText("Remove custom field");
        delFieldItem.setAccelerator(SWT.DEL);
        delFieldItem.addSelectionListener(new RemoveFieldListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        final ActionMenuItem moveUpItem = new ActionMenuItem(menu, SWT.NONE);
        moveUpItem.setText("Move up");
        moveUpItem.setAccelerator(SWT.MOD1 | SWT.ARROW_UP);
        moveUpItem.addSelectionListener(new MoveUpListener2(this));

        final ActionMenuItem moveDownItem = new ActionMenuItem(menu, SWT.NONE);
        moveDownItem.setText("Move down");
        moveDownItem.setAccelerator(SWT.MOD1 | SWT.ARROW_DOWN);
        moveDownItem.addSelectionListener(new MoveDownListener2(this));

        new MenuItem(menu, SWT.SEPARATOR);

        final ActionMenuItem tickItem = new ActionMenuItem(menu, SWT.NONE);
        tickItem.setText("Tick selected fields");
        tickItem.setAccelerator(SWT.MOD1 | 'T');
        tickItem.addSelectionListener(new TickListener(this));

        final ActionMenuItem untickItem = new ActionMenuItem(menu, SWT.NONE);
        untickItem.setText("Untick selected fields");
        untickItem.setAccelerator(SWT.MOD1 | 'U');
        untickItem.addSelectionListener(new UntickListener(this));

        // Item states are recomputed each time the menu opens, from the selection at that moment.
        menu.addMenuListener(new MenuStateListener(this, delFieldItem, moveUpItem, moveDownItem, tickItem, untickItem));

        return menu;
    }

    /**
     * Sets the four buttons from the editing flag and the selection. Remove needs every selected
     * entry to be custom; move up needs the first selected entry below the top; move down treats
     * the selection as a block starting at that entry, so with 5 entries and the first selected at
     * index 2, a 3-row selection gives 2 + 3 = 5, not below 5, and is disabled, while a 2-row one
     * gives 4 and is enabled.
     */
    final void updateButtonStates() {
        // While a name editor is open every button, add included, is disabled, so no list change
        // runs until the edit ends.
        if (editing) {
            addFieldButton.setEnabled(false);
            removeFieldButton.setEnabled(false);
            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);
        } else {
            addFieldButton.setEnabled(true);
            IStructuredSelection selection = viewer.getStructuredSelection();
            if (!selection.isEmpty()) {
                boolean allCustom = true;
                Iterator<ColumnEntry> iter = selection.iterator();
                while (iter.hasNext()) {
                    if (!iter.next().custom) {
                        allCustom = false;
                        break;
                    }
                }
                removeFieldButton.setEnabled(allCustom);
                ColumnEntry topFieldEntry = (ColumnEntry) selection.getFirstElement();
                moveUpButton.setEnabled(entries.indexOf(topFieldEntry) > 0);
                moveDownButton.setEnabled(entries.indexOf(topFieldEntry)
                        + selection.size() < entries.size());
            } else {
                removeFieldButton.setEnabled(false);
                moveUpButton.setEnabled(false);
                moveDownButton.setEnabled(false);
            }
        }
    }

    /**
     * Applies a checkbox change to o, the clicked element, or to the selection when o is null.
     */
    @Override
    protected void applySelection(Object o, boolean selected) {
        IStructuredSelection selection = viewer.getStructuredSelection();
        // A null element falls back to the first selected entry, which is in the selection, so the
        // whole selection changes.
        if (o == null)
            o = selection.getFirstElement();
        // Clicking the box of a selected row applies the state to every selected row; clicking an
        // unselected row changes only that row and leaves the selection alone.
        if (selection.toList().contains(o)) {
            Iterator<ColumnEntry> iter = selection.iterator();
            while (iter.hasNext()) {
                ColumnEntry field = iter.next();
                // Sets both the entry's own flag, which getMappings reads, and the viewer's
                // checkbox, keeping the two in step.
                field.setChecked(selected);
                viewer.setChecked(field, selected);
            }
        } else {
            ColumnEntry field = (ColumnEntry) o;
            field.setChecked(selected);
            viewer.setChecked(field, selected);
        }
        changeListener.accept(getMappings());
    }

    /**
     * Sorts entries in place for the chosen mode and gives the viewer a copy so the table shows
     * the new order; any other mode leaves the order unchanged but still redisplays and notifies.
     */
    @Override
    protected void onSortChanged(SortMode mode) {
        switch (mode) {
            case Ascending:
                entries.sort(ascendingComparator);
                break;
            case Natural:
                entries.sort(naturalComparator);
                break;
            case Descending:
                entries.sort(descendingComparator);
                break;
            default:
                break;
        }
        viewer.setInput(new ArrayList<>(entries));
        viewer.refresh();
        // Mapping order follows entries, so a sort changes the list the listener receives even
        // when the checked set is unchanged.
        changeListener.accept(getMappings());
    }

    /**
     * Installs a new row list: the listener is told first, then the sort choice is reset, the list
     * becomes the viewer input and every row is shown ticked.
     */
    private void applyEntries(List<ColumnEntry> columnEntries) {
        this.entries = columnEntries;
        changeListener.accept(getMappings());

        selectSortOrder(SortMode.Natural);
        // The list itself, not a copy, becomes the input, so later in-place swaps show after a
        // refresh.
        viewer.setInput(columnEntries);
        viewer.setAllChecked(true);
        viewer.refresh();
    }

    /**
     * Creates an unnamed custom entry and adds it only to the table, not to entries, then selects
     * it and opens its source-name cell, column 0. FieldNameEditingSupport adds it to entries once
     * a unique name is entered, and an empty or cancelled name removes it from the table again.
     */
    @Override
    public void addCustomField() {
        ColumnEntry newField = new ColumnEntry(this, new DocumentField("", FieldType.STRING), true);
        viewer.add(newField);
        viewer.setSelection(new StructuredSelection(newField));
        viewer.editElement(newField, 0);
    }

    /**
     * Removes only the custom entries in the selection, from both the table and entries; selected
     * scanned fields stay where they are.
     */
    @Override
    public void removeCustomField() {
        Iterator<ColumnEntry> selection = viewer.getStructuredSelection().iterator();
        while (selection.hasNext()) {
            ColumnEntry field = selection.next();
            if (field.isCustom()) {
                viewer.remove(field);
                entries.remove(field);
            }
        }
        changeListener.accept(getMappings());
    }

    /**
     * Moves each selected entry up one place by swapping it with the entry above, in selection
     * order: with [A, B, C, D] and B, C selected, B swaps with A to give [B, A, C, D], then C
     * swaps with A to give [B, C, A, D]. Nothing moves when the first selected entry is already at
     * index 0, but the listener is still notified.
     */
    @Override
    protected void refreshFields() {
        IStructuredSelection selection = viewer.getStructuredSelection();
        ColumnEntry firstField = (ColumnEntry) selection.getFirstElement();
        int index = entries.indexOf(firstField);
        if (index > 0) {
            List<ColumnEntry> fields = selection.toList();
            for (ColumnEntry field : fields) {
                int i = entries.indexOf(field);
                Collections.swap(entries, i, i - 1);
            }
            // The first selected entry is now at index - 1, so move up stays enabled only while
            // that is above 0, and moving down is always possible after a move up.
            moveUpButton.setEnabled(index - 1 > 0);
            moveDownButton.setEnabled(true);
            viewer.setInput(entries);
        }
        changeListener.accept(getMappings());
    }

    /**
     * Moves each selected entry down one place; the selection is reversed so the lowest entry
     * moves first and each swap passes only over an unselected entry: with [A, B, C, D] and B, C
     * selected, C swaps with D to give [A, B, D, C], then B swaps with D to give [A, D, B, C].
     */
    @Override
    protected void clearFields() {
        IStructuredSelection selection = viewer.getStructuredSelection();
        List<ColumnEntry> fields = selection.toList();
        Collections.reverse(fields);
        ColumnEntry lastField = fields.get(0);
        int index = entries.indexOf(lastField);
        // Nothing moves when the lowest selected entry is already last.
        if (index < entries.size() - 1) {
            for (ColumnEntry field : fields) {
                int i = entries.indexOf(field);
                Collections.swap(entries, i, i + 1);
            }
            moveUpButton.setEnabled(true);
            // The lowest selected entry is now at index + 1, so move down stays enabled only while
            // that is before the last index, which is index < size - 2.
            moveDownButton.setEnabled(index < entries.size() - 2);
            viewer.setInput(entries);
        }
        changeListener.accept(getMappings());
    }

    /**
     * Collects the field and mapping of every checked entry in entries order; if no entry is
     * checked the list is empty, and a mapping is null where loadMappings found no stored value
     * for a field.
     */
    final List<Pair<DocumentField, SqlColumnMapping>> getMappings() {
        List<Pair<DocumentField, SqlColumnMapping>> tuples = new ArrayList<>();
        for (ColumnEntry entry : entries) {
            if (entry.checked) {
                Pair<DocumentField, SqlColumnMapping> tuple =
                        new Pair<>(entry.field, entry.mapping);
                tuples.add(tuple);
            }
        }
        return tuples;
    }

    public void setSqlFormat(SqlFormat sqlFormat) {
        this.sqlFormat = sqlFormat;
        viewer.refresh();
    }

    /**
     * Wraps each field in a new entry, keeping the given order.
     */
    private List<ColumnEntry> wrapFields(List<DocumentField> fields) {
        List<ColumnEntry> columnEntries = new ArrayList<>();
        for (DocumentField field : fields) {
            columnEntries.add(new ColumnEntry(this, field));
        }
        return columnEntries;
    }


    /**
     * Stores pendingFields before building rows because the natural comparator ranks entries by
     * their position in it.
     */
    @Override
    protected void applyScannedFields(List<DocumentField> fields) {
        this.pendingFields = fields;
        applyEntries(wrapFields(fields));
    }

    /**
     * Rebuilds rows from stored columns and attaches each stored mapping by the field's path; a
     * path missing from the map leaves that entry's mapping null, because Map.get returns null for
     * an absent key.
     */
    public void loadMappings(List<DocumentField> columns, Map<String, SqlColumnMapping> sqlColumnInfo) {
        List<ColumnEntry> mockEntries = wrapFields(columns);
        for (ColumnEntry entry : mockEntries) {
            entry.mapping = sqlColumnInfo.get(entry.field.getPath());
        }
        applyEntries(mockEntries);
        // The summary is given the count of all loaded rows, each of which applyEntries has just
        // shown ticked.
        showSelectedSummary(mockEntries.size());
    }

}
