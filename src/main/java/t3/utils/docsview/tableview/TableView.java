/*
 * Wraps a DataTable in an SWT composite that shows the rows of a TableSpec in columns built from
 * its column keys, with an optional detail pane above it showing the navigation path. The
 * constructor stores its collaborators and calls rebuild. When no table exists yet, rebuild
 * creates the pane, the table, the listeners, the drag support and the fonts. On every call it
 * recreates the columns, loads the rows, restores the saved selection asynchronously and applies
 * column widths. Selection changes flow through syncSelection into the TableSpec's selection state
 * and the detail pane. Key strokes are matched in an ActionRegistry against a ContextMenu built
 * from the current selection, and navigation hands new TableSpecs to the host panel through
 * refreshDocument.
 */
package t3.utils.docsview.tableview;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.ListDragSourceListener;
import app.utils.Platform;
import app.utils.UserSettings;
import t3.utils.bson.DbObjectConverter;
import app.utils.docsview.ActionRegistry;
import app.utils.docsview.ContextMenu;
import app.utils.docsview.FieldDisplayMode;
import app.utils.docsview.DocsPanel;
import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocsViewApi;
import app.utils.docsview.DocsViewConverter;
import app.utils.docsview.EditorActions;
import app.utils.docsview.ResultScope;
import app.utils.docsview.ValueDisplayMode;
import t3.utils.docsview.editor.CellEditorContext;
import t3.utils.docsview.editor.CellEditorSupport;
import t3.utils.document.ArrayField;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.DocumentList;
import t3.utils.document.FieldType;
import t3.utils.gui.DetailPane;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.settings.AppSettings;
import t3.utils.table.DataColumn;
import t3.utils.table.DataTable;
import t3.utils.table.TableComposite;
import t3.utils.table.TableListener;
import t3.utils.table.TableSelection;
import t3.utils.table.TextDataColumn;
import t3.utils.text.Escapers;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.PointLike;
import t3.utils.widgets.TabFolderUtils;

/**
 * Swt table view implementation.
 */
public final class TableView
        extends Composite
        implements DocsViewApi, TableSelectionOwner {
    private static final int MAX_STRING_LENGTH = 256;
    /**
     * Width in characters that toggleColumn gives a collapsed column; it is converted to pixels
     * through TabFolderUtils.charsToPixels.
     */
    private static final int DEFAULT_COLUMN_WIDTH = 10;

    /**
     * Put before the escaped header text of a marked column in createColumns.
     */
    public static final String BULLET_PREFIX = "\u2022 ";
    private final boolean multiSelect;
    final DocsPanel host;
    /**
     * When true, rebuild moves keyboard focus to the table after laying out; setFocusOnLayout
     * changes it.
     */
    private boolean focusOnLayout = true;

    final List listeners = new ArrayList<>();

    /**
     * Set by the first rebuild and reused afterwards; several public methods dereference it
     * without a null check, so they expect the constructor's rebuild to have run.
     */
    DataTable table;
    /**
     * Current model; setController replaces it, while navigation methods derive new specs from it
     * and hand them to the host instead of assigning this field.
     */
    TableSpec controller;
    final EditorActions actions;
    final UserSettings settings;
    private final CellEditorContext editor;
    private final boolean showDetailPane;
    /**
     * Queried on every createColumns call, so a change in its answer takes effect on the next
     * rebuild.
     */
    private final Supplier hideIdColumn;

    boolean expanded;


    /**
     * Column definitions in insertion order, seeded from the first controller's view config and
     * extended by addColumn.
     */
    private final Set columnKeys = new LinkedHashSet<>();


    /**
     * Built once in the constructor and shared with TableViewListener, which routes key presses
     * and double clicks through it.
     */
    final ActionRegistry keyBindings;
    /**
     * Columns from the latest createColumns call, in the order given to table.setInput;
     * applyColumnWidths iterates them.
     */
    private List columns;
    private DetailPane detailPane = null;
    /**
     * The bold and italic fonts are derived from the table font when the table is created and
     * released through disposeFonts.
     */
    private Font italicFont = null;
    private Font boldFont = null;
    private Font italicFont2 = null;
    /**
     * Attached as a cell focus listener when the table is created, or at once by setFocusListener
     * if the table already exists.
     */
    protected FocusListener focusListener = null;


    /**
     * Key bindings are built before rebuild because rebuild attaches the listeners that route
     * table events into keyBindings.
     */
    public TableView(final DocsPanel host,
                     final TableSpec controller,
                     final EditorActions actions,
                     final UserSettings settings,
                     final CellEditorContext editor,
                     final boolean multiSelect,
                     final boolean expanded,
                     final boolean showDetailPane,
                     final Supplier hideIdColumn) {

        super(host, SWT.NONE);

        this.host = host;
        this.controller = controller;
        this.actions = actions;
        this.settings = settings;
        this.editor = editor;
        this.multiSelect = multiSelect;
        this.showDetailPane = showDetailPane;
        this.expanded = expanded;
        this.hideIdColumn = hideIdColumn;
        this.columnKeys.addAll(controller.getViewConfig().getColumnDefinitions());
        this.keyBindings = createKeyBindings();


        setLayout(LayoutBuilder.swtDefaults().create());

        rebuild();
    }


    @Override
    public boolean isReadOnly() {
        return actions.isReadOnly();
    }


    public void setFocusOnLayout(final boolean focusOnLayout) {
        this.focusOnLayout = focusOnLayout;
    }


    /**
     * Swaps the model and rebuilds the whole view against it; always returns true.
     */
    public boolean setController(final TableSpec controller) {
        this.controller = controller;

        rebuild();

        return true;
    }


    private void rebuild() {
        // A single-column grid with no margins or spacing stacks the detail pane and the table
        // flush.
        setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());



        final GridData detailPaneData;
        // The detail pane is created only once; later rebuilds reuse it and its layout data and
        // only update its contents.
        if (detailPane == null) {
            this.detailPane = new DetailPane(this);
            detailPaneData = GridDataBuilder.fillDefaults().align(4, SWT.CENTER).grab(true, false).create();
            detailPane.setLayoutData(detailPaneData);
        } else {
            detailPaneData = (GridData) detailPane.getLayoutData();
        }


        // The callback lets the pane navigate by handing the chosen spec back to the host.
        detailPane.update(this.controller.getNavigationPath(), data -> {
            host.refreshDocument(data);
        });
        // Excluding the layout data as well as hiding the pane makes the grid give it no space
        // when showDetailPane is false.
        detailPaneData.exclude = !showDetailPane;
        detailPane.setVisible(showDetailPane);


        // The table, its listeners, drag support and fonts are set up only when no table exists
        // yet; later rebuilds reuse them.
        if (table == null) {
            final TableComposite tableView =
                            TableComposite.create(this,
                                                  SWT.NONE,
                                                  multiSelect);
            tableView.setLayoutData(GridDataBuilder.fillDefaults()
                                                   .align(4, 4)
                                                   .hint(0, -1)
                                                   .grab(true, true)
                                                   .create());


            table = DataTable.create(tableView, AppSettings.getInstance().getTableOptions());
            // A focus listener set before the table existed is attached here.
            if (focusListener != null) {
                table.addCellFocusListener(focusListener);
            }
            table.setHeaderVisible(true);
            // Grid lines are drawn except on Windows while a theme is active.
            if (!Platform.isWindows()
                || !ThemeSettings.CURRENT.isActive()
            ) {
                table.setLinesVisible(true);
            }
            // TableViewListener routes key presses, double clicks and selection changes back into
            // this view.
            table.addTableListener(new TableViewListener(this));

            table.addTableListener(new TableViewEventListener(this));
            // Drags copy or move the selected items as text, and Document2 items are unwrapped
            // before they reach the drag source listener.
            tableView.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE,
                                         new Transfer[]{TextTransfer.getInstance()},
                                         new ListDragSourceListener(() -> (List) getSelectedItems()
                                                 .stream()
                                                 .map(item -> item instanceof Document2 ?
                                                             ((Document2) item).unwrap()
                                                             : item)
                                                 .collect(Collectors.toList())));
            // Releases any fonts left from an earlier setup before new ones are made.
            disposeFonts();

            FontData[] fontData = table.getFont().getFontData();

            for (FontData fd : fontData) {
                fd.setStyle(SWT.BOLD);
            }

            this.boldFont = new Font(getDisplay(), fontData);
            // The font data is fetched again so the italic variant starts from the table font's
            // own style rather than from the bold data.
            fontData = table.getFont().getFontData();
            for (FontData fd : fontData) {
                fd.setStyle(SWT.ITALIC);
            }
            this.italicFont = new Font(getDisplay(), fontData);
            this.italicFont2 = new Font(getDisplay(), fontData);

            addDisposeListener(new TableViewDisposeListener(this));
        }

        // Columns are recreated on every rebuild so header text, collapsed state and marks follow
        // the current view state.
        columns = createColumns();

        table.setInput(Lists.newArrayList(this.controller.getRows()),
                             columns);

        // Only the first column whose name matches the active field gets the active column style;
        // the break stops after it.
        this.controller.getActiveField().ifPresent(
                            field -> {
                                for (DataColumn column : table.getColumnsByName(field.getName())) {
                                    table.markColumn(column, (this.controller.getViewConfig().getActiveColumnStyle()));
                                    break;
                                }
                    }
        );

        // The selection is restored later through the display's async queue, after this rebuild
        // and the current event finish; the disposal check covers the view being closed before the
        // task runs.
        Display.getCurrent()
               .asyncExec(() -> {
                   if (table.isDisposed()) {
                       return;
                   }



                   // Reads the controller field as it is when the task runs, which may differ from
                   // the one this rebuild used.
                   table.setSelection(controller.getSelectionState().toTableSelection(table));


                   // Pushes the restored selection on to the actions, the controller and the
                   // detail pane.
                   syncSelection();
        });


        applyColumnWidths();

        this.layout(true, true);
        if (this.focusOnLayout) {
            this.table.setFocus();
        }
    }


    /**
     * Sizes columns either from their content or from saved state, depending on the host's value
     * display mode.
     */
    public void applyColumnWidths() {
        final ValueDisplayMode style = host.getStyleSettings();

        // Redraw is switched off for the batch of width changes and switched back on in finally.
        setRedraw(false);
        try {

            // When the mode is not off, each column is packed to its content and then either
            // clamped to the size limit in compact mode or widened by 5. For example, with a
            // compact limit of 200, a packed width of 300 becomes 200 and 120 becomes 125.
            if (!style.isOff()) {
                for (final DataColumn column : (List<DataColumn>) columns) {
                    int index = table.indexOf(column);



                    table.packColumn(index);

                    int sizeLimit = style.getSizeLimit();
                    if (style.isCompact()
                        && column.getWidth() > sizeLimit) {
                        column.setWidth(sizeLimit);
                    } else {
                        column.setWidth(column.getWidth() + 5);
                    }
                }
            } else {
                // When the mode is off, widths come from saved view state: collapsed columns take
                // the state's collapsedWidth, others the width stored for their key.
                for (final DataColumn column : (List<DataColumn>) columns) {
                    try {
                        // If findColumnKey comes back empty, get throws NoSuchElementException,
                        // which is logged and leaves that column's width unchanged.
                        ColumnKey key =
                                        (ColumnKey) controller.findColumnKey(column.getName()).get();


                        DocsTableViewState state = controller.getViewConfig().getState();
                        if (state.isCollapsed(key)) {
                            column.setWidth(state.collapsedWidth);
                        } else {
                            column.setWidth(state.getWidth(key));
                        }
                    } catch (NoSuchElementException e) {
                        Logger.error("No column found on data source for column"
                                                 + column.getName());
                    }
                }
            }
        } finally {
            setRedraw(true);
        }
    }


    public void clearSelection() {
        this.table.deselectAll();
    }


    public void refreshCurrentRow() {
        table.refreshRow();
    }


    /**
     * Notifies the actions, stores the table's current selection in the controller, then points
     * the detail pane at the path for the selected column's key, or for null when no column is
     * selected.
     */
    public void syncSelection() {
        actions.selectionChanged();
        controller.setSelectionState(SelectionState.of(table, table.getSelection()));
        this.detailPane.update(controller.getNavigationPathFor((ColumnKey) getSelectedColumn().orElse(null)), data -> {
            host.refreshDocument(data);
        });
    }


    /**
     * Finds the selected key's position among the controller's column keys by identity and toggles
     * the table column at that position.
     */
    public void toggleSelectedColumn() {
        ColumnKey key = (ColumnKey) this.getSelectedColumn().orElse(null);
        int keyIndex = Iterables.indexOf(controller.getColumnKeys(),
                                        candidate -> candidate == key);

        DataColumn column = (DataColumn) table.getColumn(keyIndex).orElse(null);

        toggleColumn(column, key);
    }

    /**
     * Flips the collapsed state of the key. Expanding restores the width saved for it, and
     * collapsing sets DEFAULT_COLUMN_WIDTH characters. The same controller then goes to the host
     * for a refresh.
     */
    public void toggleColumn(final DataColumn column, ColumnKey key) {
        if (key == null || column == null) {
            return;
        }
        DocsTableViewState state = controller.getViewConfig().getState();

        if (column == null) {
            return;
        }

        if (state.isCollapsed(key)) {
            state.expand(key);
            column.setWidth(controller.getViewConfig().getState().getWidth(key));
        } else {
            state.collapse(key);
            column.setWidth(TabFolderUtils.charsToPixels(DEFAULT_COLUMN_WIDTH));
        }

        this.host.refreshDocument(controller);
    }


    /**
     * Inverts the key's marked flag, which createColumns shows as BULLET_PREFIX, and refreshes the
     * host.
     */
    private void toggleFlag(final ColumnKey key) {
        DocsTableViewState state = controller.getViewConfig().getState();
        state.setMarked(controller, key,  !state.isMarked(controller, key));
        this.host.refreshDocument(controller);
    }


    /**
     * Holds at most one element: the field in the first selected row under the selected column.
     */
    public List getSelectedItems() {
        final List list = new ArrayList<>();

        DocumentField documentField = getSelectedDocument();


        if (documentField != null) {
            list.add(documentField);
        }

        return list;
    }


    @Override
    public boolean setFocus() {
        return this.table.setFocus();
    }


    /**
     * Does nothing when no column is selected.
     */
    public void toggleSelectedFlag() {
        ColumnKey key = (ColumnKey) getSelectedColumn().orElse(null);


        if (key == null) {
            return;
        }

        toggleFlag(key);
    }


    /**
     * Acts only when a cell with an OBJECT or ARRAY value is selected. With delete true it drills
     * into the value itself, and otherwise into the selected column for that value's type.
     */
    public void addChildNode(final boolean delete) {
        DocumentField value = getSelectedDocument();

        ColumnKey key = (ColumnKey) getSelectedColumn().orElse(null);

        if (value == null) {
            return;
        }

        if (key == null) {
            return;
        }

        switch (value.getType()) {
            case OBJECT:
            case ARRAY:
                if (delete) {
                    this.host.refreshDocument(controller.drillInto(value));
                } else {
                    this.host.refreshDocument(controller.drillIntoColumn(key, value.getType()));
                }
                break;
            default:
                break;
        }

    }


    /**
     * Moves to the parent view if the controller has one; bound to Backspace.
     */
    public void showPreview() {
        controller.getParentView().ifPresent(data -> host.refreshDocument(data));
    }


    public void showSummary() {
        this.host.refreshDocument(controller.getRootView());
    }


    /**
     * Builds one text column per controller column key and stores the key as user data, so
     * selection lookups and the handlers can map a column back to its key.
     */
    private List createColumns() {
        final List list = new ArrayList<>();

        for (final ColumnKey key : controller.getColumnKeys()) {
            // Id columns are skipped while hideIdColumn answers true, unless the id key is the
            // only key, so that key still gets a column.
            if ((Boolean) hideIdColumn.get() && key.getDefinition().isIdColumn()) {
                /* don't create hidden id columns unless needed */
                if (controller.getColumnKeys().size() > 1) {
                    continue;
                }
            }

            final DataColumn column = new TextDataColumn(key.getName());
            final DocsTableViewState state = controller.getViewConfig().getState();
            column.setUserData(key);

            if (!state.isCollapsed(key)) {
                // Header text is the escaped key name, with BULLET_PREFIX when the key is marked;
                // collapsed columns get an empty header.
                String name = Escapers.COLUMN_HEADER.escape(key.getName());

                if (state.isMarked(controller, key)) {
                    name = BULLET_PREFIX + name;
                }

                column.setText(name);
            } else {
                column.setText("");
            }

            column.setEditorSupport(new CellEditorSupport(this,
                                                                settings,
                                                                editor,
                                                                key));


            final int collapsedWidth = state.collapsedWidth;

            column.addWidthHandler(new ColumnWidthHandler(this, column, state, key, collapsedWidth));
            // Starts at the width saved for the key; applyColumnWidths may override it afterwards.
            column.setWidth(controller.getViewConfig().getState().getWidth(key));

            column.addStateHandler(new ColumnStateHandler(this, state, key));


            column.addHeaderHandler(new ColumnHeaderHandler(this,
                                                                        state,
                                                                        key,
                                                                        column));

            list.add(column);
        }

        return list;
    }


    public void setOwnerDrawEnabled(final boolean enabled) {
        this.table.setOwnerDrawEnabled(enabled);
    }


    /**
     * Offers the stroke to the key bindings with a context built from the current selection. If no
     * binding handles it, the host's search bar gets it. Returns whether either one consumed the
     * key.
     */
    final boolean handleKeyPress(int keyCode, int stateMask) {

        if (!this.keyBindings.handle(keyCode, stateMask, getCurrentContext())) {
            return this.host.searchBar.handleKey(keyCode, stateMask);
        }

        return true;
    }


    /**
     * Several strokes are bound more than once under different conditions, so the current
     * ContextMenu decides which action a stroke triggers.
     */
    private ActionRegistry createKeyBindings() {
        final ActionRegistry strokeMapping = new ActionRegistry();


        // The shifted MOD1+R reloads everything only when the context allows it, while plain
        // MOD1+R and F5 always refresh.
        strokeMapping.bind(SWT.MOD1 | SWT.SHIFT,  'r')
                                              .when(ContextMenu::canReloadAll)
                                              .then(actions::reloadAll);

        strokeMapping.bind(SWT.MOD1,  'r')
                                      .then(actions::refresh);
        strokeMapping.bindKey(SWT.F5)
                                      .then(actions::refresh);


        strokeMapping.bind(SWT.MOD1,  'k')
                                               .when(ContextMenu::canInsertField)
                                               .then(actions::insertField);
        strokeMapping.bind(SWT.MOD1,  'k')
                                               .when(ContextMenu::canInsertField)
                                               .then(actions::insertField);



        // MOD1+K inserts a field, an array value or a document, depending on which condition
        // holds.
        strokeMapping.bind(SWT.MOD1,  'k')
                                               .when(ContextMenu::canInsertArrayValue)
                                               .then(actions::insertArrayValue);
        strokeMapping.bind(SWT.MOD1,  'k')
                     .when(ContextMenu::isDocumentContext)
                     .then(actions::insertDocument);


        strokeMapping.bind(SWT.SHIFT, SWT.F2)
                                               .when(ContextMenu::canRenameField)
                                               .then(actions::renameField);
        // MOD1+E edits the whole document in a document context or the value in a value context.
        strokeMapping.bind((SWT.MOD1),  (char) 'e')
                     .when(ContextMenu::isDocumentContext)
                     .then(actions::editDocument);
        strokeMapping.bind((SWT.MOD1),  (char) 'e')
                     .when(ContextMenu::isValueContext)
                     .then(actions::editValue);



        // Collapsing or expanding the selected column needs no condition; toggleColumn ignores a
        // missing key.
        strokeMapping.bind((SWT.MOD1),  (char) 't')
                                               .then(this::toggleSelectedColumn);
        strokeMapping.bind((SWT.MOD1),  (char) 'd')
                     .when(ContextMenu::canDuplicate)
                                               .then(actions::duplicateDocuments);


        // Ctrl with either Enter key toggles the mark on the selected column and needs a column in
        // the context.
        strokeMapping.bind(SWT.CTRL, SWT.CR)
                                               .when(context -> context.getColumnKey().isPresent())
                                               .then(this::toggleSelectedFlag);
        strokeMapping.bind(SWT.CTRL, SWT.KEYPAD_CR)
                                               .when(context -> context.getColumnKey().isPresent())
                                               .then(this::toggleSelectedFlag);



        // The Enter variants act only on object or array values: with Shift they call
        // addChildNode(true) and drill into the value, without Shift addChildNode(false) and drill
        // into the column. A double click replays the plain Enter stroke.
        strokeMapping.bind(SWT.SHIFT, SWT.CR)
                                       .when(context -> context.isObjectValue() || context.isArrayValue())
                                       .then(() -> addChildNode(true));

        strokeMapping.bind(SWT.SHIFT, SWT.KEYPAD_CR)
                                       .when(context -> context.isObjectValue() || context.isArrayValue())
                                       .then(() -> addChildNode(true));

        strokeMapping.bindKey(SWT.CR)
                                       .when(context -> context.isObjectValue() || context.isArrayValue())
                                       .then(() -> addChildNode(false));

        strokeMapping.bindKey(SWT.KEYPAD_CR)
                                       .when(context -> context.isObjectValue() || context.isArrayValue())
                                       .then(() -> addChildNode(false));

        strokeMapping.bindKey(SWT.BS)
                                       .when(ContextMenu::hasParentView)
                                       .then(this::showPreview);




        // Copy by modifier: MOD1+ALT+SHIFT copies field names, MOD1+ALT whole fields, MOD1 values
        // as text, ALT+SHIFT the value of a single cell, and MOD1+SHIFT whole documents.
        strokeMapping.bind(SWT.MOD1 | SWT.ALT | SWT.SHIFT,  'c')
                     .when(context -> context.isSingleCell() || context.isMultiCell())
                     .then(() -> actions.copy(FieldDisplayMode.FIELD_NAME));
        strokeMapping.bind(SWT.MOD1 | SWT.ALT,  'c')
                     .when(context -> context.isSingleCell() || context.isMultiCell())
                     .then(() -> actions.copy(FieldDisplayMode.FIELD));
        strokeMapping.bind(SWT.MOD1,  'c')
                     .when(context -> context.isSingleCell() || context.isMultiCell())
                     .then(() -> actions.copy(FieldDisplayMode.VALUE_AS_TEXT));
        strokeMapping.bind(SWT.ALT | SWT.SHIFT, 'c')
                     .when(ContextMenu::isSingleCell)
                     .then(() -> actions.copy(FieldDisplayMode.VALUE));
        strokeMapping.bind(SWT.MOD1 | SWT.SHIFT,  'c')
                     .when(context -> context.isSingleDocument()
                              || context.isMultiDocument())
                     .then(actions::copyDocuments);


        // Shift+Delete deletes documents, while plain Delete deletes fields or array elements
        // depending on what is selected.
        strokeMapping.bind(SWT.SHIFT, SWT.DEL)
                     .when(ContextMenu::canDeleteDocuments)
                     .then(actions::deleteDocuments);

        strokeMapping.bindKey(SWT.DEL)
                     .when(ContextMenu::isFieldSelected)
                     .then(actions::deleteFields);
        strokeMapping.bindKey(SWT.DEL)
                     .when(ContextMenu::areFieldsSelected)
                     .then(actions::deleteFields);
        strokeMapping.bindKey(SWT.DEL)
                     .when(ContextMenu::isArrayElementSelected)
                     .then(actions::deleteArrayElements);


        strokeMapping.bindKey(SWT.F3)
                     .when(ContextMenu::canViewValue)
                     .then(actions::viewValue);


        strokeMapping.bind((SWT.MOD1),  (char) 'j')
                                               .when(ContextMenu::canViewDocument)
                                               .then(actions::viewDocument);


        strokeMapping.bind((SWT.MOD1),  (char) 'v')
                                                  .when(ContextMenu::canPaste)
                                                  .then(actions::paste);


        strokeMapping.bind((SWT.MOD1),  (char) 'a')
                     .then(this::selectAll);


        // MOD1+U and F8 share the canUpdate condition but update documents and fields
        // respectively, each passing false.
        strokeMapping.bind((SWT.MOD1),  (char) 'u')
                     .when(ContextMenu::canUpdate)
                     .then(() -> actions.updateDocuments(false));
        strokeMapping.bindKey(SWT.F8)
                     .when(ContextMenu::canUpdate)
                     .then(() -> actions.updateFields(false));


        return strokeMapping;
    }


    public ContextMenu createContext(final ColumnKey key,
                                 final List selectedIndices) {
        return controller.createContext(key, selectedIndices);
    }


    /**
     * Built fresh on each call from the selected rows and the selected column key, which is null
     * when no column is selected, so bindings see the selection at the moment of the stroke.
     */
    public ContextMenu getCurrentContext() {
        List indices = getSelectedRows();
        ColumnKey key = (ColumnKey) getSelectedColumn().orElse(null);
        return controller.createContext(key, indices);
    }

    /**
     * The null checks let this run before any font has been created.
     */
    protected void disposeFonts() {
        if (boldFont != null) {
            boldFont.dispose();
        }

        if (italicFont != null) {
            italicFont.dispose();
        }

        if (italicFont2 != null) {
            italicFont2.dispose();
        }

    }





    public void addListener(final TableListener listener) {
        listeners.add(listener);
    }


    /**
     * Returns the field of the first selected row whatever column is selected, or null when the
     * table is missing or disposed or nothing is selected.
     */
    public DocumentField getFirstDocument() {
        if (table == null || table.isDisposed()) {
            return null;
        }
        List rows = table.getSelection().getRows();
        if (rows.isEmpty()) {
            return null;
        }
        return ((AllocationContentProvider) rows.get(0)).getDocumentField();
    }



    /**
     * Reads the selected column key's value from the first selected row; null when there is no
     * table, no selected row, no selected column or no value for that key.
     */
    public DocumentField getSelectedDocument() {
        if (table == null || table.isDisposed()) {
            return null;
        }
        List rows = table.getSelection().getRows();
        if (rows.isEmpty()) {
            return null;
        }

        return (DocumentField) getSelectedColumn().map(key -> (DocumentField) ((ColumnKey) key).getValue((AllocationContentProvider) rows.get(0))
                                                          .orElse(null))
                               .orElse(null);
    }


    /**
     * Collects the documents of the selected rows in selection order, and the set drops repeats:
     * rows from documents A, B, A give [A, B]. This method, unlike the two above, has no table
     * null or disposal check.
     */
    public List getUniqueSelectedDocs() {
        List result = new ArrayList<>();
        Set selectedSet = new LinkedHashSet<>();
        List rows = table.getSelection().getRows();
        if (rows.isEmpty()) {
            return result;
        }
        for (int i = 0; i < rows.size(); i++) {
            Document2 d = ((AllocationContentProvider) rows.get(i)).getDocumentField().getDocument();
            if (!selectedSet.contains(d)) {
                selectedSet.add(d);
                result.add(d);
            }
        }
        return result;
    }


    /**
     * One document field per selected row, repeats kept.
     */
    public List getSelectedDocuments() {
        ArrayList result = new ArrayList<>();
        List rows = table.getSelection().getRows();
        if (rows.isEmpty()) {
            return result;
        }
        for (int i = 0; i < rows.size(); i++) {
            result.add(((AllocationContentProvider) rows.get(i)).getDocumentField());
        }
        return result;
    }

    public int getSelectionCount() {
        return table.getSelection().getRows().size();
    }

    /**
     * Selects every controller row, then notifies the actions directly.
     */
    public void selectAll() {
        table.setSelection(TableSelection.ofRows(controller.getRows()));
        actions.selectionChanged();
    }

    /**
     * Selects the single row holding df and stores the selection with the column index saved
     * before; does nothing when no row holds df.
     */
    public void selectDocument(DocumentField df) {
        AllocationContentProvider p = controller.findRow(df);
        if (p == null) {
            return;
        }
        TableSelection selection = TableSelection.of(new AllocationContentProvider[]{p});
        table.setSelection(selection);
        controller.setSelectionState(SelectionState.of(table, selection)
                                           .withColumnIndex(controller.getSelectionState().getColumnIndex()));
        actions.selectionChanged();
    }

    public void refreshHeader() {
        this.table.refreshHeader();
    }

    /**
     * Like selectDocument, but also selects the column that shows df or its nearest ancestor. The
     * stored column index follows that column, or keeps the previous one when none is found.
     */
    public void selectDocumentWithColumn(final DocumentField df) {
        AllocationContentProvider p = controller.findRow(df);
        if (p == null) {
            return;
        }
        TableSelection selection = TableSelection.of(new AllocationContentProvider[]{p});
        DataColumn column = findColumnFor(df);
        if (column != null) {
            selection = selection.withColumn(column);
        }
        table.setSelection(selection);

        controller.setSelectionState(SelectionState.of(table, selection)
                                           .withColumnIndex(column != null ? table.indexOf(column) : controller.getSelectionState().getColumnIndex()));
        actions.selectionChanged();
    }


    /**
     * Walks from df up through its parents until one of them is some column key's value in its
     * row. That key's position in the controller's key list then picks the table column. For a
     * field nested inside an object shown under the third key, the nested field matches no key but
     * its parent does, so position 2 is used. Returns null when no ancestor matches.
     */
    public DataColumn findColumnFor(DocumentField df) {
        DocumentField currentValue = df;
        ColumnKey column = null;


        while (currentValue != null && column == null) {
            column = findFieldFor(currentValue);
            currentValue = currentValue.getParent();
        }
        if (column == null) {
            return null;
        }
        int index = new ArrayList<>(
                                               controller.getColumnKeys()).indexOf(column);

        return (DataColumn) table.getColumn(index).orElse(null);
    }


    /**
     * First column key whose value, in the row holding df, equals df; null when none matches.
     */
    private ColumnKey findFieldFor(DocumentField df) {

        AllocationContentProvider t = controller.findRow(df);
        return (ColumnKey) controller.getColumnKeys()
                         .stream()
                         .filter(f -> f.getValue(t)
                                     .filter(df::equals).isPresent())
                         .findFirst()
                         .orElse(null);
    }

    public boolean hasColumn(DocumentField df) {
        return findFieldFor(df) != null;
    }


    public void setFocusListener(final FocusListener focusListener) {
        this.focusListener = focusListener;
        if (this.table != null) {
            this.table.addCellFocusListener(focusListener);
        }
    }


    public boolean isReady() {
        return !TabFolderUtils.isNullOrDisposed(this)
               && this.table != null;
    }


    /**
     * Maps the selected table column back to the ColumnKey that createColumns stored as its user
     * data; empty when no column is selected.
     */
    public Optional getSelectedColumn() {
        return table.getSelection()
                    .getColumn()
                    .map(column -> (ColumnKey) ((DataColumn) column).getUserDataAs(ColumnKey.class));
    }


    public void setFieldValue(DocumentField parent,
                              FieldType type,
                              Object value) {
        actions.setFieldValue(parent, type, value);
    }


    public void setFieldValueInList(final DocumentField parent,
                                    final List fields,
                                    final int row,
                                    final String name,
                                    final FieldType type,
                                    final Object value) {
        // Edits made through the table are scoped to the current document.
        actions.setFieldValueInList(parent, fields, row, name, type, value, ResultScope.CURRENT_DOCUMENT);
    }


    @Override
    public List getSelectedRows() {
        return table.getSelection()
                    .getRows();
    }


    @Override
    public PointLike getSelectionModel() {
        return table.getSelectionModel();
    }


    @Override
    public void setSelectionModel(final PointLike newModel) {
        table.setSelectionModel(newModel);
    }


    /**
     * Replaces only the rows of the current selection, keeps its column, and stores it in the
     * controller without notifying the actions.
     */
    @Override
    public void setSelectedRows(final List selectedDocuments) {
        TableSelection s =
                                   table.getSelection()
                                        .withRows(selectedDocuments);
        table.setSelection(s);
        controller.setSelectionState(SelectionState.of(table, s));
    }


    /**
     * Adds a definition to columnKeys and derives a new spec that uses the updated definitions.
     * When a key with that name exists, its index is preselected in the new spec. The spec goes to
     * the host; this view's controller field is not reassigned here.
     */
    public void addColumn(final String key,
                          final FieldType fieldType) {
        this.columnKeys.add(new ColumnDefinition(key, fieldType));
        final TableSpec newdata = controller.withViewConfig(controller.getViewConfig().withColumnDefinitions(this.columnKeys));
        final int col = Iterables.indexOf(newdata.getColumnKeys(),
                                          dfl -> Objects.equals(dfl.getName(),
                                                                key));
        if (col >= 0) {
            newdata.setSelectionState(newdata.getSelectionState().withColumnIndex(col));
        }
        this.host.refreshDocument(newdata);
    }

    @Override
    public TableSpec getController() {
        return this.controller;
    }


    public void scrollToDocument(final DocumentField df) {
        if (this.table != null) {
            final AllocationContentProvider cp = controller.findRow(df);
            this.table.scrollTo(cp);
        }
    }


    /**
     * Works only when the root view's source is a DocumentList. Each document in the list from
     * getDocuments whose id, read through a DbObjectConverter, equals the updated document's id is
     * replaced by it, and a refreshed spec goes to the host; any other source leaves everything
     * untouched.
     */
    public void replaceDocument(final Document2 updateddoc) {
        if (!(this.controller.getRootView()
                             .getSource() instanceof DocumentList)) {
            return;
        }
        final List docs = ((DocumentList) this.controller.getRootView()
                                                         .getSource()).getDocuments();
        final DbObjectConverter converter = new DbObjectConverter();
        final Object id = updateddoc.getId(converter);
        for (int index = 0; index < docs.size(); index++) {
            if (Objects.equals(((Document2) docs.get(index))
                                   .getId(converter), id)) {
                docs.set(index, updateddoc);
            }
        }
        this.host.refreshDocument(this.controller.refreshed());
    }


    /**
     * The selected column key may be null when no column is selected; it is passed on as is with
     * the selected rows.
     */
    public ArrayField buildSelectionView() {
        ColumnKey column = (ColumnKey) this.getSelectedColumn().orElse(null);
        return controller.createArrayField(column, this.getSelectedRows());
    }


    public void showTreeView() {
        this.host.refreshDocument(DocsViewConverter.toTreeView(controller));
    }


    public void showListView() {
        this.host.refreshDocument(DocsViewConverter.toListView(controller));
    }


    /**
     * Clears the current controller's view state in place, converts it to a tree or list view
     * according to the app's default, refreshes it and hands it to the host.
     */
    public void resetView() {
        this.controller.getViewConfig()
                       .getState()
                       .clear();
        final TableSpec docsData;
        if (AppSettings.getInstance()
                                        .isTreeViewDefault()) {
            docsData = DocsViewConverter.toTreeView(this.controller);
        } else {
            docsData = DocsViewConverter.toListView(this.controller);
        }
        final TableSpec newdata = docsData.refreshed();
        this.host.refreshDocument(newdata);
    }




    public void setHeaderShown(final boolean shown) {
        this.table.setHeaderShown(shown);
    }


    public void reloadView() {
        this.host.reload();
    }
}
