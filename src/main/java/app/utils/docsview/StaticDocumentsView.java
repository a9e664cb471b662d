/*
 * Read-only view that shows a given list of documents in the results grid, with paging, copy
 * actions and an optional export, while its query and edit actions do nothing. showDocuments keeps
 * the list in documents and hands a fresh QueryResultModel to showResult, which clears the fetch
 * job, expands a lone document and applies a pending focus request. A skip-to-last toolbar button,
 * added in createNavigationItems, is enabled only while the view is not at end of data;
 * setNavigationEnabled and fetchPage both refresh that state. exportDocuments exports the stored
 * list, with the grid's current selection as a separate source.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.dataman.ui.AppContext;
import app.utils.QueryResultModel;
import t3.utils.collectionview.SearchHost;
import t3.utils.connman.ConnectionManager2;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.export.source.QueryResultSource;
import t3.utils.export.source.SelectedDocumentsSource;
import t3.utils.export.wizard.ExportDialog;
import t3.utils.export.wizard.ExportWizard2;
import t3.utils.export.options.ExportSettings;
import t3.utils.export.options.ExportSettingsFactory;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.DialogFactory;
import t3.utils.gui.ImageLoader;
import t3.utils.settings.AppSettings;
import t3.utils.settings.ViewConfig;
import t3.utils.state.State;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public class StaticDocumentsView extends BaseDocsView implements Exportable {

    /**
     * Control to focus after the next showResult; it is cleared once used, so each setFocusControl
     * request applies only once.
     */
    protected Control focusControl = null;
    /**
     * Full list last passed to showDocuments; exportDocuments uses it as the export source, so an
     * export covers this whole list.
     */
    protected List documents = new ArrayList();
    
    private final ConnectionManager2 connectionManager;    

    
    /**
     * Gates the Export Documents item in populateMenu; it stays off until setExportEnabled(true).
     */
    protected boolean exportEnabled = false;
    
    private String title = "";
    /**
     * Skip-to-last-page button; it is null until createNavigationItems runs, hence the
     * null-or-disposed checks before each use.
     */
    private ToolItem skipToLastItem;
    
    /**
     * Tool item made by createToolBar; fetchPage enables it after each page fetch.
     */
    private ToolItem toolItem;
    
    private static final String VIEW_TYPE = "StaticDocumentsView";

    public void setExportEnabled(boolean exportEnabled) {
        this.exportEnabled = exportEnabled;
    }    
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * Builds the header, toolbar and results grid in that order, then applies the saved view
     * config, state and key bindings.
     */
    public StaticDocumentsView(Composite parent, SearchHost searchHost, ViewConfig settings) {
        super(parent, SWT.NONE, searchHost);
        
        this.connectionManager = searchHost.getConnection();
        this.hostSettings = searchHost.getSettings();
        
        // Page size comes from AppSettings at construction and is what SkipToLastPageListener uses
        // to find the last page's start.
        this.pageSize = AppSettings.getInstance().getPageSize();
        
        setLayout(LayoutBuilder.gridLayout()
                .spacing(0, 0)
                .margins(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .create());
        
        createHeader(this);
        createToolBar();
        
        // authContext is the inherited field, since this constructor takes no AuthContext
        // argument.
        this.resultsGrid = new ResultsGrid(this, this, authContext, null);
        resultsGrid.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .create());
        
        resultsGrid.configure(true, settings, AppSettings.getInstance().getDisplayOptions(), AppSettings.getInstance().getFormatOptions());        
        resultsGrid.addGridListener(gridListener);
        
        applyViewConfig(settings);
        initializeState();
        hookKeyBindings(this);
    }
    
    /**
     * Adds the skip-to-last button after the base navigation items; it starts disabled and is
     * enabled later by setNavigationEnabled or fetchPage when the data is not at its end.
     */
    @Override
    protected void createNavigationItems() {
        super.createNavigationItems();
        
        this.skipToLastItem = new ToolItem(navigationToolBar, SWT.PUSH);
        this.skipToLastItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/ff_tz.png"));
        this.skipToLastItem.setToolTipText("Skip to last page");
        // The listener computes the last page's start from the page navigator and this view's
        // pageSize.
        this.skipToLastItem.addSelectionListener(new SkipToLastPageListener(this));
        this.skipToLastItem.setEnabled(false);
    }
    
    /**
     * The skip button follows the base enabled flag but stays off at end of data; for example,
     * enabled true with isEOF true leaves it disabled.
     */
    @Override
    public void setNavigationEnabled(boolean enabled) {
        
        super.setNavigationEnabled(enabled);
        
        if (!TabFolderUtils.isNullOrDisposed(skipToLastItem)) {
            this.skipToLastItem.setEnabled(
                    enabled && !isEOF());
        }
    }

    /**
     * Two-column row in toolBarComposite: a vertical separator with an 8 by 16 pixel hint, then a
     * flat toolbar holding the item from createToolItem.
     */
    protected void createToolBar() {
        toolBarComposite.setLayout(
                DialogFactory.createGridLayout(2));

        new Label(toolBarComposite, SWT.SEPARATOR| SWT.VERTICAL)
                .setLayoutData(GridDataBuilder.swtDefaults()
                .hint(8, 16)
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .create());

        ToolBar toolBar = new ToolBar(toolBarComposite, SWT.FLAT);
        toolBar.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .create());

        toolItem = createToolItem(toolBar);
    }    
    
    /**
     * Shows an in-memory list as a result that starts at offset 0 with initial count 0, and keeps
     * the same list for export.
     */
    public void showDocuments(List fIdx) {
        
        this.documents = fIdx;        
        QueryResultModel resultModel = new QueryResultModel();
        resultModel.setDuration(queryDuration);
        resultModel.setOffset(0);
        resultModel.setInitialCount(0);
        resultModel.getResultSet().addDocuments(fIdx);
        showResult(resultModel, true);
    }
    
    /**
     * Builds the context menu from the selection: one value gets four copy modes, several values
     * get Copy Selected Items, then one or several documents get a document copy item, and export
     * comes last when enabled.
     */
    @Override
    protected void populateMenu(Menu contextMenu, ContextMenu menuContext) {

        if (menuContext.isValueSelected()) {
            
            MenuItem actionMenuItem0 = new ActionMenuItem(contextMenu, SWT.PUSH);
            actionMenuItem0.setText("Copy Value As Text");
            actionMenuItem0.setAccelerator(SWT.MOD1 + 'C');
            actionMenuItem0.setImage(copyTextImage);
            actionMenuItem0.addSelectionListener(new DocumentsCopyValueAsTextListener(this));
            
            MenuItem actionMenuItem1 = new ActionMenuItem(contextMenu, SWT.PUSH);
            actionMenuItem1.setText("Copy Value");
            actionMenuItem1.setAccelerator(SWT.SHIFT + SWT.ALT + 'C');
            actionMenuItem1.setImage(copyImage);
            actionMenuItem1.addSelectionListener(new DocumentsCopyValueListener(this));
            
            MenuItem actionMenuItem2 = new ActionMenuItem(contextMenu, SWT.PUSH);
            actionMenuItem2.setText("Copy Field");
            actionMenuItem2.setAccelerator(SWT.ALT + SWT.MOD1 + 'C');
            actionMenuItem2.setImage(copyImage);
            actionMenuItem2.addSelectionListener(new DocumentsCopyFieldListener(this));
            
            MenuItem actionMenuItem3 = new ActionMenuItem(contextMenu, SWT.PUSH);
            actionMenuItem3.setText("Copy Field Name");
            actionMenuItem3.setAccelerator(SWT.MOD1 + SWT.SHIFT + SWT.ALT + 'C');
            actionMenuItem3.setImage(copyImage);
            actionMenuItem3.addSelectionListener(new DocumentsCopyFieldNameListener(this));
            
            new ActionMenuItem(contextMenu, SWT.SEPARATOR);
            
        } else if (menuContext.areValuesSelected()) {

            MenuItem actionCopySelectedValues = new ActionMenuItem(contextMenu, SWT.PUSH);
            actionCopySelectedValues.setText("Copy Selected Items");
            // Same MOD1+C accelerator as Copy Value As Text; the else branch keeps the two from
            // appearing in one menu.
            actionCopySelectedValues.setAccelerator(SWT.MOD1 + 'C');
            actionCopySelectedValues.setImage(copyTextImage);
            actionCopySelectedValues.addSelectionListener(new DocumentsCopySelectedItemsListener(this));
                        
            new ActionMenuItem(contextMenu, SWT.SEPARATOR);
        }
        
        if (menuContext.isDocumentSelected()) {
            
            // Both document branches use SHIFT+MOD1+C and reach copyDocuments, so only the label
            // shows whether one or several documents are selected.
            MenuItem actionCopyDocument = new ActionMenuItem(contextMenu, SWT.PUSH);
            actionCopyDocument.setText("Copy Document");
            actionCopyDocument.setAccelerator(SWT.SHIFT + SWT.MOD1 + 'C');
            actionCopyDocument.setImage(copyDocumentImage);
            actionCopyDocument.addSelectionListener(new DocumentsCopyDocumentListener(this));
                        
        } else if (menuContext.areDocumentsSelected()) {
            
            MenuItem actionCopyDocument = new ActionMenuItem(contextMenu, SWT.PUSH);
            actionCopyDocument.setText("Copy Selected Documents");
            actionCopyDocument.setAccelerator(SWT.SHIFT + SWT.MOD1 + 'C');
            actionCopyDocument.setImage(copyDocumentImage);
            actionCopyDocument.addSelectionListener(new DocumentsCopySelectedDocumentsListener(this));
        }
        
        // The export group sits after a separator and is added only when exportEnabled is true.
        if (exportEnabled) {
            new MenuItem(contextMenu, SWT.SEPARATOR);
            
            MenuItem actionExport = new ActionMenuItem(contextMenu, SWT.PUSH);
            actionExport.setText("Export Documents");
            actionExport.setImage(copyImage);
            actionExport.addSelectionListener(new DocumentsExportListener(this));
        }
    }
    
    /**
     * Uses flat-nested export settings and gives the wizard two sources, the grid's current
     * selection and the full stored list; the export starts only if the dialog closes with OK.
     */
    @Override
    public void exportDocuments() {
        
        ExportSettings es = ExportSettingsFactory.createFlatNested();
                
        // The selection is read from the grid when the export runs, not when the menu was built.
        es.selection = new SelectedDocumentsSource(resultsGrid.getSelectedDocuments());
        es.documentSource = new QueryResultSource("", documents, null);
                
        ExportWizard2 w = new ExportWizard2(es);
        ExportDialog dlg = new ExportDialog(this.getShell(), w);
                        
        if (dlg.open() == Window.OK) {
                        
            AppContext.getInstance().startExport(w.getSources(), w.createExportOptions());
        }        
    }

    public void setFocusControl(Control focusControl) {
        this.focusControl = focusControl;
    }

    /**
     * Clears the fetch job on the view and on the result before the base class renders it, then
     * handles expansion and pending focus.
     */
    @Override
    public void showResult(QueryResultModel result, boolean enableBuildUpQueryAction) {
        setFetchJob((FetchJob) null);
        
        result.setSelection((FetchJob) null);
        super.showResult(result, enableBuildUpQueryAction);
        
        // A lone document is expanded so its fields show at once, for example after showDocuments
        // with a one-element list.
        if (result.getResultSet().size() == 1) {
            resultsGrid.getTreeView().getTreeViewer().setExpandedState(result.getResultSet().getFirstDocument(), true);
        }        
        
        // A pending focus request applies once and is then dropped; a disposed control is skipped.
        if (focusControl != null && !focusControl.isDisposed()) {
            focusControl.setFocus();
            focusControl = null;
        }             
    }

    /**
     * This and each override down to showExplain are empty, so query building, filtering, editing,
     * view switching, refresh and explain do nothing in this view.
     */
    @Override
    public void setBuildUpQueryEnabled(boolean enableBuildUpQueryAction) {
    }

    @Override
    public void setBuildUpProjectionEnabled(boolean enableBuildUpQueryAction) {
    }

    @Override
    public void addToQuery(DocumentField field, List _q, int _resultCount, String _value, FieldType fieldType, Object settings, ResultScope resultScope) {
    }

    @Override
    public void addToProjection(DocumentField field, String value) {
    }

    @Override
    public void addFilter(DocumentField field, FieldType type, Object value) {
    }

    @Override
    public void editDocument() {
    }

    @Override
    public void cancelQuery() {
    }

    @Override
    public void insertDocument() {
    }

    @Override
    public void deleteDocument() {
    }

    @Override
    public void viewAsTable() {
    }

    @Override
    public void viewAsJson() {
    }

    @Override
    public void expandAll() {
    }

    @Override
    public void collapseAll() {
    }

    @Override
    public void openInNewTab() {
    }

    @Override
    public void duplicateDocument() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void showQueryCode() {
    }

    @Override
    public void viewAsTree() {
    }

    @Override
    public void showExplain() {
    }

    /**
     * Runs the base page fetch, then updates the buttons: skip-to-last is enabled only when not at
     * end of data, and the toolbar item is enabled whenever it exists; the base result is returned
     * unchanged.
     */
    @Override
    protected int fetchPage(int pageIndex, int limit) {
        
        int r = super.fetchPage(pageIndex, limit);
        
        if (!TabFolderUtils.isNullOrDisposed(this.skipToLastItem)) {
            this.skipToLastItem.setEnabled(
                    !isEOF());
        }
        
        if (!TabFolderUtils.isNullOrDisposed(this.toolItem)) {
            this.toolItem.setEnabled(true);
        }
        
        return r;
    }

    /**
     * Saved state for this view is a StaticDocumentsViewType that holds this instance.
     */
    @Override
    public final State createState() {
        return new StaticDocumentsViewType(this);
    }
}
