/*
 * Shows the documents of a database view in a query tab that cannot change them. It builds on
 * AbstractQueryTab: the query editor is replaced by an info bar, document-editing controls are
 * hidden in the documents view and its popup menu, the editing callbacks do nothing, and
 * isReadOnly returns true. The toolbars gain Refresh, View Document and Edit view buttons, each
 * wired to a small listener class. A tab is either built through create or open, which run
 * initialize after construction, or restored from a ViewTabState whose database and collection
 * keys captureState writes.
 */
package t3.dataman.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.connman.Connection3;
import t3.utils.connman.ViewDefinition;
import app.utils.docsview.ContextMenu;
import app.utils.docsview.ResultScope;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.gui.DialogFactory;
import t3.utils.gui.ImageLoader;
import t3.utils.query.model.CollectionSource;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.widgets.ColorSupplier;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.TabFolder2;

public final class ViewTab extends AbstractQueryTab implements ColorSupplier {
    /**
     * The view shown. The public constructor sets it only after super and initDefaults have run;
     * the restore constructor leaves it null until the restoreConnection callback finds the view.
     */
    ViewDefinition connection;
    /**
     * Matches the type string that ViewTabState.getType returns.
     */
    private static final String TAB_TYPE = "ViewTab";

    /**
     * Runs initialize after construction, when the view field is already set; the constructors
     * themselves never call initialize.
     */
    public static ViewTab create(Composite parent, AppContext appWindow,
            Connection3 conn, ClosableTabItem tabItem, String database, ViewDefinition connection) {
        ViewTab tab = new ViewTab(parent, appWindow, conn, tabItem, database, connection);
        tab.initialize();
        return tab;
    }

    /** Opens a read-only tab with the documents of a view in the window, in the folder new tabs go to. */
    public static ViewTab open(AppContext appWindow, Connection3 conn, String database, ViewDefinition view) {
        TabFolder2 folder = appWindow.getFolderComposite().getTabFolder();
        ClosableTabItem item = appWindow.getFolderComposite().createTabItem(folder, SWT.NONE, true);
        ViewTab tab = create(folder, appWindow, conn, item, database, view);
        // The new item is selected after the tab is built; the tab is not registered with
        // TabManager here.
        appWindow.getFolderComposite().selectTab(item);
        return tab;
    }

    public ViewTab(final Composite parentComposite, AppContext appWindow, Connection3 conn,
            ClosableTabItem tabItem, String database, ViewDefinition connection) {
        // connection.name is passed as the collection name, so getCollection yields the view's
        // name, and a null view fails here with a NullPointerException.
        super(parentComposite, appWindow, conn, tabItem, database, connection.name);
        initDefaults();
        this.connection = connection;
    }

    /**
     * Restore path: parent, window and tab item come from params, the connection is passed as
     * null, and database and collection come from the keys captureState writes.
     */
    ViewTab(ViewTabState state, Parameters params) {
        super((Composite) params.get("parent"), (AppContext) params.get("appWindow"), null,
                (ClosableTabItem) params.get("tabItem"),
                (String) state.get("query.database"), (String) state.get("query.collection"));
        // firstLoad is cleared before the saved layout, query and results are restored, and the
        // connection is restored last.
        this.firstLoad = false;
        restoreLayout(state);
        restoreQuery(state);
        restoreResults(state);

        // Once the connection is back, the view is looked up by the saved database and collection,
        // the parent is redrawn, and editor refresh and sample loading are queued with runAsync in
        // that order.
        restoreConnection(state, (conn) -> {
            this.connection = conn.findView(getDatabase(), getCollection());
            this.getParent().redraw();

            runAsync(this::refreshEditor);
            runAsync(this::loadSample);
        });
    }

    @Override

    protected void applyCollectionSource(CollectionSource collSource) {

    }

    public ViewDefinition getViewDefinition() {
        return this.connection;
    }

    @Override
    public ContextMenu getDocsView() {
        // The editing controls are hidden on every call, so any caller receives the documents view
        // already in its read-only setup.
        ContextMenu documentView = super.getDocsView();
        hideDocsViewControls(documentView);
        return documentView;
    }

    @Override
    protected void createPopupMenu(Menu aTablePopupMenu, ContextMenu documentView) {

        // The visibility flags are set before the superclass builds the menu from the documents
        // view.
        hideDocsViewControls(documentView);
        super.createPopupMenu(aTablePopupMenu, documentView);

    }

    // A view is read-only, so all editing controls are hidden
    private void hideDocsViewControls(ContextMenu documentView) {
        documentView.setInsertDocumentVisible(false);
        documentView.setEditDocumentVisible(false);
        documentView.setDeleteDocumentVisible(false);
        documentView.setPasteDocumentsVisible(false);
        documentView.setCloneDocumentVisible(false);
        documentView.setAddFieldVisible(false);
        documentView.setEditFieldVisible(false);
        documentView.setRemoveFieldVisible(false);
        documentView.setRenameFieldVisible(false);
        documentView.setEditValueVisible(false);
        documentView.setFieldNullVisible(false);
        documentView.setChangeTypeVisible(false);
        documentView.setImportVisible(false);
        documentView.setDeleteAllVisible(false);
        documentView.setUpdateVisible(false);
    }

    @Override
    protected void createEditor(Composite queryEditorComposite) {
        // There is no query editor: the editor area holds the info bar for a View object instead.
        infoBar = DatabaseInfoBar.getOrCreate(queryEditorComposite, DatabaseObjectType.View);
    }

    @Override
    protected void createResultToolBar() {
        ToolBar statusBar;
        ToolItem statusLabelItem;

        //--------------------------------------------------------------------------------
        // Result Tab ToolBar -- START
        //--------------------------------------------------------------------------------

        resultToolBarComposite.setLayout(DialogFactory.gridLayout(4));

        // Four grid columns, filled in order: separator, Refresh toolbar, separator, View Document
        // toolbar; a fifth child would wrap onto a new row.
        Label vertDummySeparatorBetweenResultAreaAndStatusBar =
                new Label(resultToolBarComposite, SWT.VERTICAL | SWT.SEPARATOR);
        vertDummySeparatorBetweenResultAreaAndStatusBar.setLayoutData(GridDataBuilder.swtDefaults()
                .hint(8, 16).align(SWT.FILL, SWT.CENTER).grab(false, false).create());

        statusBar = new ToolBar(resultToolBarComposite, SWT.FLAT);
        statusBar.setLayoutData(
                GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false,
                        false).create());

        statusLabelItem = new ToolItem(statusBar, SWT.PUSH);

        statusLabelItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_refresh.png"));
        statusLabelItem.setToolTipText("Refresh");

        // Refresh reaches this tab's refresh through RefreshListener2.
        statusLabelItem.addSelectionListener(new RefreshListener2(this));


        Label vertDummySeparatorBetweenResultAreaAndStatusBar2 =
                new Label(resultToolBarComposite, SWT.VERTICAL | SWT.SEPARATOR);
        vertDummySeparatorBetweenResultAreaAndStatusBar2.setLayoutData(GridDataBuilder.swtDefaults()
                .hint(8, 16).align(SWT.FILL, SWT.CENTER).grab(false, false).create());

        // statusBar and statusLabelItem are reused for the second toolbar; the first pair stays in
        // place as children of the composite.
        statusBar = new ToolBar(resultToolBarComposite, SWT.FLAT);
        statusBar.setLayoutData(
                GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false,
                        false).create());

        statusLabelItem = new ToolItem(statusBar, SWT.PUSH);

        statusLabelItem.setImage(
                ImageLoader.getImage("/t3/utils/fc/docsview/16x16/json-view_tz.png"));
        statusLabelItem.setToolTipText("View Document (F3)");

        statusLabelItem.addSelectionListener(new ViewDocumentListener(this));

    }

    @Override
    protected void createToolBars(Composite toolBarHolder) {
        super.createToolBars(toolBarHolder);

        // The cast requires the superclass to have given the holder a GridLayout; the column count
        // is raised by one after super has built its toolbars.
        GridLayout layout = (GridLayout) toolBarHolder.getLayout();
        layout.numColumns++;

        // Index 0 puts Edit view first on the main toolbar.
        ToolItem viewTabItem = new ToolItem(getMainToolBar(), SWT.PUSH, 0);
        viewTabItem.setImage(
                ImageLoader.getImage("/t3/utils/fc/connection/16x16/edit_view_tz.png"));
        viewTabItem.setToolTipText("Edit view");
        viewTabItem.addSelectionListener(new EditViewListener(this));

    }

    @Override
    public void refreshView2() {
        // Results are refreshed before the window's toolbars are updated.
        refreshResults();
        getAppWindow().updateToolbars(getShell());
    }

    @Override
    public Color getColor() {
        // Null when there is no current connection; otherwise the colour is looked up under the
        // database, the $Views group and the view name.
        if (getCurrentConnection() == null) return null;
        return getCurrentConnection().getColorSettings().getColor(getDatabase(), "$Views", getCollection());
    }

    /**
     * Does nothing, as do the editing overrides that follow; together with isReadOnly returning
     * true and the hidden menu controls, the tab offers no way to change documents.
     */
    @Override
    public void updateFieldValue(DocumentField element, List path, int level, String value,
            FieldType type, Object originalValue, ResultScope scope) {

    }

    @Override
    public void setFieldName(DocumentField field, String query) {

    }

    @Override
    public void changeFieldType(DocumentField field, FieldType type, Object value) {

    }

    @Override
    public void editDocument() {

    }

    @Override
    public void deleteDocument() {

    }

    @Override
    public void addField() {

    }

    @Override
    public void insertDocument() {

    }

    @Override
    public void removeField() {

    }

    @Override
    public void renameField() {

    }

    @Override
    public void setFieldNull() {

    }

    @Override
    public void pasteDocuments() {

    }

    @Override
    public void cloneDocument() {

    }

    @Override
    public void importDocuments() {

    }

    @Override
    public void editField() {

    }

    @Override
    public void deleteAllDocuments() {

    }

    @Override
    public void editSelected(boolean flag) {

    }

    @Override
    public void deleteSelected(boolean flag) {

    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    /**
     * Saves tab, layout, query, results and connection in that order, then the database and
     * collection keys that the restore constructor reads back.
     */
    public final ViewTabState captureState() {
        ViewTabState state = new ViewTabState();
        saveTabState(state);
        saveLayout(state);
        saveQuery(state);
        saveResults(state);
        saveConnection(state);

        state.set("query.database", getDatabase());
        state.set("query.collection", getCollection());

        return state;
    }

}
