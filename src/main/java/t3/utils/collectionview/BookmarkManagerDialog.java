/*
 * Shows the bookmarks from a BookmarkStore in a table with name, query, projection and sort
 * columns, and returns the bookmark the user picks. The constructor puts the store in a static
 * field that ClearBookmarksListener reads directly. createDialogArea builds the table, its label
 * providers, the name editor and the context menu. Each selection event calls selectionChanged to
 * enable or disable the Use button. okPressed records the first selected row's Bookmark, which the
 * caller then reads through getSelectedBookmark. Deleting and clearing both go through the store
 * and then reload the viewer from it.
 */
package t3.utils.collectionview;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.utils.Platform;
import app.utils.docsview.FocusCellPainter;
import app.utils.docsview.FocusableTableViewer;
import t3.utils.gui.ColumnViewerEditorActivationFilter;
import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

/**
 * Dialog listing the stored bookmarks.
 *
 */
public class BookmarkManagerDialog extends BaseDialog {

    /**
     * Package-visible so the key, menu and selection listeners can read its selection.
     */
    Table table;

    private Bookmark selectedBookmark = null;

    FocusableTableViewer viewer;

    /**
     * Static and reassigned by every constructor, so the store from the most recently built dialog
     * is the one that ClearBookmarksListener empties.
     */
    static BookmarkStore store;

    BookmarkManagerDialog(Shell shell, BookmarkStore store) {
        super(shell);
        setDialogTitle("Bookmark Manager");
        this.store = store;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // Ids 0 and 1 are JFace's OK and cancel ids, and selectionChanged looks the Use button up
        // again by id 0. The button starts disabled until exactly one row is selected.
        Button b = createButton(parent, 0, "&Use Bookmark", true);
        b.setEnabled(false);
        createButton(parent, 1, "&Close", false);
    }

    /**
     * Reached from the Use button, from Enter in the table and from the Use Bookmark menu item.
     * With no row selected it returns early, the dialog stays open and selectedBookmark stays
     * null. With several rows selected, only the first row's bookmark is taken.
     */
    @Override
    protected void okPressed() {
        TableItem[] ss = table.getSelection();
        if (ss == null || ss.length == 0) return;
        TableItem selected = ss[0];
        // JFace stores each input element as its row's data, so this is the Bookmark object taken
        // from store.getBookmarks().
        selectedBookmark = (Bookmark)(selected.getData());
        super.okPressed();
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite layout = (Composite) super.createDialogArea(parent);
        // Asks for a preferred size of 500x250 with a minimum of 400x100; grab lets the area grow
        // with the dialog.
        layout.setLayoutData(GridDataBuilder.builder()
                .align(SWT.FILL, SWT.FILL)
                .hint(500, 250)
                .grab(true, true)
                .minSize(400, 100)
                .create());
        layout.setLayout(LayoutBuilder.builder()
                .numColumns(1)
                .equalWidth(false)
                .margins(10, 10)
                .spacing(10, 10)
                .create());

        Composite tableComposite = new Composite(layout, SWT.NONE);
        GridData gd = GridDataBuilder.builder()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .create();
        tableComposite.setLayoutData(gd);

        // Windows gets the editable table kind from ControlFactory, and other platforms get the
        // columned kind.
        if (Platform.isWindows()) {
            table = (Table)ControlFactory.TABLE_EDITABLE.createWidget(tableComposite);
        }
        else {
            table = (Table) ControlFactory.TABLE_COLUMNS.createWidget(tableComposite);
        }
        table.addSelectionListener(new TableSelectionListener2(this));

        TableColumn nameColumn = new TableColumn(table, SWT.NONE);
        nameColumn.setText("Name");
        TableColumn queryColumn = new TableColumn(table, SWT.NONE);
        queryColumn.setText("Query");
        TableColumn pColumn = new TableColumn(table, SWT.NONE);
        pColumn.setText("Projection");
        TableColumn sColumn = new TableColumn(table, SWT.NONE);
        sColumn.setText("Sort");

        // The weights 2:2:1:1 split the table width proportionally. For example, a 600-pixel table
        // gives about 200, 200, 100 and 100 pixels to name, query, projection and sort.
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        tableColumnLayout.setColumnData(nameColumn, new ColumnWeightData(2));
        tableColumnLayout.setColumnData(queryColumn, new ColumnWeightData(2));
        tableColumnLayout.setColumnData(pColumn, new ColumnWeightData(1));
        tableColumnLayout.setColumnData(sColumn, new ColumnWeightData(1));
        tableComposite.setLayout(tableColumnLayout);

        viewer = new FocusableTableViewer(table);

        TableViewerColumn nameViewerColumn =
                new TableViewerColumn(viewer, nameColumn);
        nameViewerColumn.setLabelProvider(new NameLabelProvider(this));
        TableViewerColumn dbViewerColumn =
                new TableViewerColumn(viewer, queryColumn);
        dbViewerColumn.setLabelProvider(new QueryLabelProvider(this));
        TableViewerColumn dbViewerColumn2 =
                new TableViewerColumn(viewer, pColumn);
        dbViewerColumn2.setLabelProvider(new ProjectionLabelProvider(this));
        TableViewerColumn dbViewerColumn3 =
                new TableViewerColumn(viewer, sColumn);
        dbViewerColumn3.setLabelProvider(new SortLabelProvider(this));
        // Only the name column can be edited. The editor receives the store, so a rename can be
        // written through it.
        nameViewerColumn.setEditingSupport(new BookmarkNameEditor(viewer, store));

        // The focus cell manager and the activation filter together decide when the name cell
        // enters edit mode.
        TableViewerFocusCellManager focusCellManager =
                new TableViewerFocusCellManager(
                        viewer, new FocusCellPainter(viewer));
        viewer.setFocusCellManager(focusCellManager);

        ColumnViewerEditorActivationFilter strategy =
                new ColumnViewerEditorActivationFilter(viewer);
        TableViewerEditor.create(viewer, focusCellManager, strategy,
                40);
        viewer.setContentProvider(new ArrayContentProvider());

        // getBookmarks returns the stored list in reverse order, so the most recently added
        // bookmark appears in the top row.
        viewer.setInput(store.getBookmarks());

        table.addKeyListener(new TableKeyListener2(this));
        createMenu();

        return layout;
    }

    /**
     * Enables the Use button only when exactly one row is selected. It runs on every selection
     * change and again after deleting or clearing, because those operations change the selection.
     */
    final void selectionChanged() {
        TableItem[] ss = table.getSelection();
        getButton(0).setEnabled(ss != null && ss.length == 1);
    }

    private void createMenu() {
        Menu contextMenu = new Menu(table);
        table.setMenu(contextMenu);
        contextMenu.addMenuListener(new TableMenuListener(this, contextMenu));
    }

    /**
     * Removes the selected bookmarks from the store.
     */
    final void deleteSelected() {
        TableItem[] ss = table.getSelection();
        if (ss == null || ss.length == 0) return;

        for (TableItem i: ss) {
            // Rows whose data is not a Bookmark are skipped. Each removal saves the settings file
            // again.
            if (i.getData() instanceof Bookmark) {
                Bookmark bookmark = (Bookmark)(i.getData());
                store.removeBookmark(bookmark);
            }
        }
        // The viewer is fed from the store again so that the removed rows disappear.
        viewer.setInput(store.getBookmarks());
        viewer.refresh(true, true);
        selectionChanged();
    }

    Bookmark getSelectedBookmark() {
        return selectedBookmark;
    }
}
