/*
 * Read-only view that shows one array field as a single document in the results grid, with copy
 * actions and an optional export but no querying or editing. showValues wraps the field in an
 * ArrayDocument, keeps it in valueSource and passes a one-document QueryResultModel to showResult,
 * which cancels any fetch, expands that document and applies a pending focus request. populateMenu
 * builds the context menu from the current selection and wires each item to a small listener class
 * that calls back into copyToClipboard, copyDocuments or exportDocuments. exportDocuments reads
 * valueSource, so showValues must have run before it.
 */
package app.utils.docsview;

import com.google.common.base.Strings;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.dataman.ui.AppContext;
import app.utils.AuthContext;
import app.utils.QueryResultModel;
import t3.utils.collectionview.SearchHost;
import t3.utils.document.ArrayDocument;
import t3.utils.document.ArrayField;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.export.source.ArrayDocumentSource;
import t3.utils.export.wizard.ExportDialog;
import t3.utils.export.wizard.ExportWizard2;
import t3.utils.export.options.ExportSettings;
import t3.utils.export.options.ExportSettingsFactory;
import t3.utils.gui.ActionMenuItem;
import t3.utils.settings.AppSettings;
import t3.utils.settings.ViewConfig;
import t3.utils.state.State;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class StaticArrayView extends BaseDocsView implements Exportable {

    /**
     * Control to focus after the next showResult; it is cleared once used, so each setFocusControl
     * call moves focus only once.
     */
    protected Control focusControl = null;    
    protected String  title;
    
    /**
     * Document built by the latest showValues call; exportDocuments takes its values as the export
     * source, so it must be set before any export.
     */
    private ArrayDocument valueSource = null;
    /**
     * Gates the Export Documents item in populateMenu; it is false by default, so the item appears
     * only after setExportEnabled(true).
     */
    private boolean exportEnabled = false;
    
    private static final String VIEW_TYPE = "StaticArrayView";
    
    public void setExportEnabled(boolean exportEnabled) {
        this.exportEnabled = exportEnabled;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * Builds the view in a fixed order: layout, header, results grid, grid configuration, then
     * saved view config, state and key bindings. The header is created before the grid so it comes
     * first in the one-column grid layout.
     */
    protected StaticArrayView(Composite parent, SearchHost searchHost, ViewConfig settings, AuthContext auth) {
        
        super(parent, SWT.NONE, searchHost, auth, searchHost.getDocumentsPanel());

        this.hostSettings = searchHost.getSettings();
                
        setLayout(LayoutBuilder.gridLayout()
                .numColumns(1)
                .equalWidth(false)
                .margins(0, 0)
                .spacing(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .create());
        
        createHeader(this);           
        
        this.resultsGrid = new ResultsGrid(this, this, auth, null);
        resultsGrid.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .create());
        
        // Display and format options come from the AppSettings singleton, while the ViewConfig
        // argument carries this view's own settings.
        resultsGrid.configure(true, settings, AppSettings.getInstance().getDisplayOptions(), AppSettings.getInstance().getFormatOptions());        
        resultsGrid.addGridListener(gridListener);
        
        applyViewConfig(settings);
        initializeState();
        hookKeyBindings(this);               
    }
    
    @Override
    protected void createHeader(Composite parent) {
        // Header row of three columns with small margins; it grabs horizontal space but not
        // vertical, so the results grid below takes the spare height.
        headerComposite = new Composite(parent, 0);
        headerComposite.setLayout(LayoutBuilder.gridLayout()
                .numColumns(3)
                .equalWidth(false)
                .margins(5, 0)
                .spacing(0, 0)
                .extendedMargins(0, 5, 5, 5)
                .create());
        
        headerComposite.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .span(1, 1)
                .grab(true, false)
                .create());
                
        // Empty label that grabs the spare width of the header row.
        new Label(headerComposite, SWT.NONE).setLayoutData(GridDataBuilder.swtDefaults()
                .grab(true, false)
                .create());
        
        // The navigation controls are created after the empty label.
        createNavigation();
    }

    /**
     * Shows the array as a one-document result; a field whose name is null or empty is first
     * renamed to Values before it is wrapped.
     */
    public void showValues(ArrayField values) {
                        
        if (values != null && Strings.isNullOrEmpty(values.getName())) {
            values.setName("Values");
        }
        
        valueSource = new ArrayDocument(values);
                
        QueryResultModel model = new QueryResultModel();
        
        // Duration is taken from the inherited queryDuration field; no query is run to fill this
        // model.
        model.setDuration(queryDuration);
        model.addDocument(valueSource);
        
        // Passing false turns off the build-up query action for this result.
        showResult(model, false);
                
        // For an empty array the table view's column header is hidden.
        if (values.isEmpty()) {
            resultsGrid.getTableView().setColumnHeaderVisible(false);
        }
    }

    /**
     * Builds the context menu in up to three groups: value actions, document actions and export.
     * The value and document groups each take one branch, so a single selected value or document
     * gets the specific items and a multiple selection gets the Copy Selected variants.
     */
    @Override
    protected void populateMenu(Menu contextMenu, ContextMenu menuContext) {

        // One selected value: four copy actions that differ in output mode and in accelerator
        // modifiers, followed by a separator.
        if (menuContext.isValueSelected()) {
            
            MenuItem actionMenuItem0 = new ActionMenuItem(contextMenu, SWT.PUSH);
            actionMenuItem0.setText("Copy Value As Text");
            actionMenuItem0.setAccelerator(SWT.MOD1 + 'C');
            actionMenuItem0.setImage(copyTextImage);
            actionMenuItem0.addSelectionListener(new ArrayCopyValueAsTextListener(this));
            
            MenuItem actionMenuItem1 = new ActionMenuItem(contextMenu, SWT.PUSH);
            actionMenuItem1.setText("Copy Value");
            actionMenuItem1.setAccelerator(SWT.SHIFT + SWT.ALT + 'C');
            actionMenuItem1.setImage(copyImage);
            actionMenuItem1.addSelectionListener(new ArrayCopyValueListener(this));
            
            MenuItem actionMenuItem2 = new ActionMenuItem(contextMenu, SWT.PUSH);
            actionMenuItem2.setText("Copy Field");
            actionMenuItem2.setAccelerator(SWT.ALT + SWT.MOD1 + 'C');
            actionMenuItem2.setImage(copyImage);
            actionMenuItem2.addSelectionListener(new ArrayCopyFieldListener(this));
            
            MenuItem actionMenuItem3 = new ActionMenuItem(contextMenu, SWT.PUSH);
            actionMenuItem3.setText("Copy Field Name");
            actionMenuItem3.setAccelerator(SWT.MOD1 + SWT.SHIFT + SWT.ALT + 'C');
            actionMenuItem3.setImage(copyImage);
            actionMenuItem3.addSelectionListener(new ArrayCopyFieldNameListener(this));
            
            new ActionMenuItem(contextMenu, SWT.SEPARATOR);
            
        } else if (menuContext.areValuesSelected()) {

            // Shares the MOD1+C accelerator with Copy Value As Text; the else branch keeps the two
            // from appearing in the same menu.
            MenuItem actionCopySelectedValues = new ActionMenuItem(contextMenu, SWT.PUSH);
            actionCopySelectedValues.setText("Copy Selected Items");
            actionCopySelectedValues.setAccelerator(SWT.MOD1 + 'C');
            actionCopySelectedValues.setImage(copyTextImage);
            actionCopySelectedValues.addSelectionListener(new ArrayCopySelectedItemsListener(this));
                        
            new ActionMenuItem(contextMenu, SWT.SEPARATOR);
        }
        
        if (menuContext.isDocumentSelected()) {
            
            // Both document branches use SHIFT+MOD1+C and both listeners call copyDocuments, so
            // only the label tells one document from several.
            MenuItem actionCopyDocument = new ActionMenuItem(contextMenu, SWT.PUSH);
            actionCopyDocument.setText("Copy Document");
            actionCopyDocument.setAccelerator(SWT.SHIFT + SWT.MOD1 + 'C');
            actionCopyDocument.setImage(copyDocumentImage);
            actionCopyDocument.addSelectionListener(new ArrayCopyDocumentListener(this));
                        
        } else if (menuContext.areDocumentsSelected()) {
            
            MenuItem actionCopyDocument = new ActionMenuItem(contextMenu, SWT.PUSH);
            actionCopyDocument.setText("Copy Selected Documents");
            actionCopyDocument.setAccelerator(SWT.SHIFT + SWT.MOD1 + 'C');
            actionCopyDocument.setImage(copyDocumentImage);
            actionCopyDocument.addSelectionListener(new ArrayCopySelectedDocumentsListener(this));

        }
        
        // The export group sits after a separator and appears only when setExportEnabled(true) has
        // been called.
        if (exportEnabled) {
            new MenuItem(contextMenu, SWT.SEPARATOR);
            
            MenuItem actionExport = new ActionMenuItem(contextMenu, SWT.PUSH);
            actionExport.setText("Export Documents");
            actionExport.setImage(copyImage);
            actionExport.addSelectionListener(new ArrayExportDocumentsListener(this));
        }
    }
    
    public void setFocusControl(Control focusControl) {
        this.focusControl = focusControl;
    }

    /**
     * Cancels any running fetch and clears the fetch job on the view and on the result before the
     * base class renders it.
     */
    @Override
    public void showResult(QueryResultModel result, boolean enableBuildUpQueryAction) {
        cancelFetch();
        setFetchJob((FetchJob)null);
                
        result.setSelection((FetchJob)null);        
        super.showResult(result, enableBuildUpQueryAction);
        
        // A one-document result, such as the one showValues builds, is expanded in the tree so the
        // array's elements show at once.
        if (result != null && result.getResultSet().size() == 1) {
            resultsGrid.getTreeView().getTreeViewer().setExpandedState(result.getResultSet().getFirstDocument(), true);
        }
                
        // Focus moves once to the control given by setFocusControl, a disposed control is skipped,
        // and the field is then cleared.
        if (focusControl != null && !focusControl.isDisposed()) {
            focusControl.setFocus();
            focusControl = null;
        }            
    }
    
    /**
     * Selection changes need no handling here; the context menu reads the selection from its menu
     * context when it is built.
     */
    @Override
    public void selectionChanged() {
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
     * Exports the array's values with flat export settings, using valueSource set by showValues;
     * the export starts only when the dialog closes with OK.
     */
    @Override
    public void exportDocuments() {
        
        ExportSettings es = ExportSettingsFactory.createFlat();
        es.documentSource = new ArrayDocumentSource(valueSource.getValues());
                
        ExportWizard2 w = new ExportWizard2(es);
        ExportDialog dlg = new ExportDialog(this.getShell(), w);
                
        if (dlg.open() == Window.OK) {
                        
            // The wizard supplies both the sources and the options chosen in the dialog.
            AppContext.getInstance().startExport(w.getSources(), w.createExportOptions());
        }        
    }

    /**
     * Saved state for this view is a StaticArrayViewType that holds this instance.
     */
    @Override
    public final State createState() {
        return new StaticArrayViewType(this);
    }
}
