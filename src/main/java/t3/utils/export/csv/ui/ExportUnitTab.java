/*
 * Base for the per-format export tabs: a vertical sash holds a scrollable options area and an
 * output preview, with a preview header bar below the sash. A subclass sets up its unit and then
 * calls buildLayout, which runs the buildExtraControls and buildOptions hooks and starts a
 * background load of up to five preview rows. renderPreview turns those rows into the editor text.
 * getExport must already return the unit when buildLayout runs, because the preview load reads its
 * source.
 */
package t3.utils.export.csv.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import t3.utils.connman.CollectionCopier;
import t3.utils.connman.ConnectionManager2;
import t3.utils.syntax.EditorLanguage;
import t3.utils.l.editor.SourceEditor;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.export.units.ExportUnit;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.Spinner2;
import t3.utils.gui.SpinnerFactory;
import t3.utils.gui.SpinnerStyle;
import t3.utils.data.reader.cursor.ResultCursor;
import t3.utils.data.reader.cursor.ResultRows;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.SashPane;
import t3.utils.widgets.TabFolderUtils;

public abstract class ExportUnitTab extends org.eclipse.swt.widgets.Composite {

    private SashPane splitter;
    private ScrolledComposite scroller;
    protected DestinationPanel destinationPanel;
    private org.eclipse.swt.widgets.Composite contentArea;
    private org.eclipse.swt.widgets.Composite previewBar;
    private Spinner2 loadingSpinner;
    private SourceEditor previewText;
    private EditorLanguage previewStyle;
    /**
     * Rows read for the preview; once set, the list is never cleared, so later refreshes reuse it
     * without rereading the source.
     */
    private List previewCache;
    protected String basePath;
    protected Runnable onChange;
    protected String fileBaseName;
    protected Runnable onApply;

    public ExportUnitTab(org.eclipse.swt.widgets.Composite parent, int style, String basePath, Runnable onChange, Runnable onApply, String fileBaseName, EditorLanguage previewStyle) {
        super(parent, style);
        this.basePath = basePath;
        this.onChange = onChange;
        this.fileBaseName = fileBaseName;
        this.previewStyle=previewStyle;
        this.onApply = onApply;
    }

    /**
     * Must run once, and only after the subclass can answer getExport, because building the
     * preview area starts a load that reads the export's source.
     */
    protected void buildLayout() {
        setLayout(LayoutBuilder.fillDefaults().extendedMargins(0, 0, 0, 0).spacing(0, 0).margins(0, 0).create());
        setLayoutData(GridDataBuilder.fillDefaults().create());

        splitter = new SashPane(this, SWT.VERTICAL);
        splitter.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        scroller = new ScrolledComposite(splitter, SWT.V_SCROLL);
        scroller.setLayout(LayoutBuilder.fillDefaults().extendedMargins(0, 0, 0, 0).spacing(0, 0).margins(0, 0).create());
        scroller.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, 128).hint(splitter.getSashWidth(), 600).create());
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);

        org.eclipse.swt.widgets.Composite scrolledComposite = new org.eclipse.swt.widgets.Composite(scroller, SWT.NONE);
        scrolledComposite.setLayout(LayoutBuilder.fillDefaults().margins(8, 8).spacing(0, 0).create());
        scrolledComposite.setLayoutData(GridDataBuilder.swtDefaults().create());
        scroller.setContent(scrolledComposite);
        // The scroller's minimum size is recomputed on each resize and whenever the tab is shown,
        // so the scroll range follows the content's current height.
        scroller.addListener(SWT.Resize, event -> updateScrollSize());

        contentArea = new org.eclipse.swt.widgets.Composite(scrolledComposite, SWT.NONE);
        contentArea.setLayout(LayoutBuilder.fillDefaults().extendedMargins(0, 0, 0, 0).margins(0, 0).spacing(0, 8).create());
        contentArea.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, 128).create());

        buildExtraControls(contentArea);
        addPreviewHeader(this);
        addPreviewArea(splitter);
        showPreview();
        
        // Weights must match the sash's child count: a single child gets the whole height, and two
        // children split it 70 to 30.
        if(splitter.getChildren().length == 1 ) {
        	splitter.setWeights(new int[] {100});
        } else {
        	splitter.setWeights(new int[] {70, 30});
        }

        buildOptions();

        TabFolderUtils.onShow(this, this::updateScrollSize);
    }

    public void setFileBaseName(String fileBaseName) {
		this.fileBaseName = fileBaseName;
	}

    /**
     * Width tracks the client area so that only vertical scrolling occurs, and 20 pixels are added
     * below the content, so content 480 high gives a minimum height of 500.
     */
    public void updateScrollSize() {
    	int width = scroller.getClientArea().width;
        scroller.setMinSize(width, contentArea.getSize().y + 20); 
    }

    protected abstract void buildExtraControls(org.eclipse.swt.widgets.Composite parent);

    protected void addSeparator(org.eclipse.swt.widgets.Composite parent) {
        Label label = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        label.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, 16777216).create());
    }

    protected void addSourceInfo(org.eclipse.swt.widgets.Composite parent, ExportUnit exportInfo) {
        new SourceInfoPanel(parent, SWT.NONE, exportInfo.getSource(), exportInfo.getFormat());
    }

    /**
     * Requires destinationPanel to exist, so call it only after createDestination; the panel uses
     * the new base only for paths it derives afterwards.
     */
    public void setBasePath(String basePath) {
        this.basePath = basePath;
        destinationPanel.setBasePath(basePath);
    }

    /**
     * The default destination offers the Clipboard option; subclasses call createDestination with
     * false to omit it.
     */
    protected void createDestinationPanel(org.eclipse.swt.widgets.Composite parent) {
        createDestination(parent, true);
    }

    protected void createDestination(org.eclipse.swt.widgets.Composite parent, boolean clipboardMode) {
        destinationPanel = new DestinationPanel(parent, SWT.NONE, getExport(), basePath, onChange, fileBaseName, clipboardMode);
    }

    protected void addPreviewHeader(org.eclipse.swt.widgets.Composite parent) {
        // The header sits on the tab itself, below the sash, and its toolbar button runs
        // hidePreview.
        previewBar = new org.eclipse.swt.widgets.Composite(parent, SWT.BORDER);
        previewBar.setLayout(LayoutBuilder.fillDefaults().numColumns(3).create());
        previewBar.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, 16777216).create());

        Label label = new Label(previewBar, SWT.NONE);
        label.setText("Output preview");
        label.setLayoutData(GridDataBuilder.swtDefaults().align(16777216, 16777216).grab(true, false).create());

        ToolBar toolBar = new ToolBar(previewBar, SWT.FLAT);
        ToolItem hideItem = new ToolItem(toolBar, SWT.PUSH);
        hideItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/level_up_edited.png"));
        hideItem.addSelectionListener(new HidePreviewListener(this));
    }

    /**
     * Builds the second child of the sash: a bar with a spinner, a title and a button that runs
     * showPreview, placed above the preview editor. Building it also starts the first preview
     * load.
     */
    protected void addPreviewArea(org.eclipse.swt.widgets.Composite parent) {
        org.eclipse.swt.widgets.Composite comp = new org.eclipse.swt.widgets.Composite(parent, SWT.BORDER);
        comp.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).spacing(0, 0).create());
        comp.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, 16777216).create());

        org.eclipse.swt.widgets.Composite previewBarContainer = new org.eclipse.swt.widgets.Composite(comp, SWT.NONE);
        previewBarContainer.setLayout(LayoutBuilder.fillDefaults().numColumns(3).create());
        previewBarContainer.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.FILL, 16777216).create());

        loadingSpinner = SpinnerFactory.create(previewBarContainer, SWT.NONE).withStyle(SpinnerStyle.Spinner16x16);
        // The spinner stays stopped and hidden until refreshPreview starts a load.
        loadingSpinner.stop();
        loadingSpinner.setVisible(false);

        Label label = new Label(previewBarContainer, SWT.NONE);
        label.setText("Output preview");
        label.setLayoutData(GridDataBuilder.swtDefaults().align(16777216, 16777216).grab(true, false).create());

        ToolBar toolBar = new ToolBar(previewBarContainer, SWT.FLAT);
        ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
        toolItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/level_down_edited.png"));
        toolItem.addSelectionListener(new ShowPreviewListener(this));

        org.eclipse.swt.widgets.Composite editorContainer = new org.eclipse.swt.widgets.Composite(comp, SWT.BORDER);
        editorContainer.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        editorContainer.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

        org.eclipse.swt.widgets.Composite comp2 = new org.eclipse.swt.widgets.Composite(editorContainer, SWT.NONE);
        comp2.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        comp2.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

        previewText = new SourceEditor(comp2, SWT.NONE, previewStyle, 8);
        previewText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, true).create());

        refreshPreview();
    }

    /**
     * Maximizes the options scroller within the sash and gives the header bar its default height
     * again; hidePreview undoes both and zeroes the header's height hint so the hidden bar takes
     * no space.
     */
    protected void showPreview() {
    	splitter.setMaximizedControl(scroller);
        ((GridData) previewBar.getLayoutData()).heightHint = -1;
        previewBar.setVisible(true);
        layout(true, true);
    }

    protected void hidePreview() {
    	splitter.setMaximizedControl(null);
        ((GridData) previewBar.getLayoutData()).heightHint = 0;
        previewBar.setVisible(false);
        layout(true, true);
    }

   
    protected abstract String renderPreview(List lines);

    /**
     * Rows are read on a named background thread so the UI does not wait on the source. Rendering
     * and the editor update are posted back through TabFolderUtils.asyncExec, and they are skipped
     * if the tab has been disposed in the meantime.
     */
    protected void refreshPreview() {
        loadingSpinner.setVisible(true);
        loadingSpinner.start();
        (new NamedThread(() -> {
            final List lines = this.loadPreviewLines();

            TabFolderUtils.asyncExec(() -> {
                if(this.isDisposed()) {
                    return;
                }
                this.previewText.setText(this.renderPreview(lines));
                this.loadingSpinner.setVisible(false);
                this.loadingSpinner.stop();
            });
        }, "ExportUnitTab::updatePreview")).start();
    }

    protected abstract void buildOptions();

    protected abstract ExportUnit getExport();

    /**
     * Synchronized so that concurrent refreshes read the source only once: the first caller fills
     * previewCache and every later call returns the same list. A serializable source is opened
     * through a connection looked up by its id and contributes the second element of each pair as
     * a cursor. Any other source must be a NonSaveableSource and gives one preview cursor.
     */
    private synchronized List loadPreviewLines() {
        if(this.previewCache != null) {
            return this.previewCache;
        } else {
            // The cache is assigned before reading, so a failed load is logged, keeps whatever
            // rows were read, and is not retried.
            this.previewCache = new ArrayList();

            try {
                ExportSource e = this.getExport().getSource();
                List schemasList = new ArrayList();
                if(e instanceof SerializableExportSource) {
                    SerializableExportSource sources = (SerializableExportSource)e;
                    schemasList.addAll((Collection) sources.getSources(new CollectionCopier(ConnectionManager2.getInstance(), ConnectionManager2.getInstance().getConnection(sources.getConnectionId())), false, false, "")
                            .stream()
                            .map(p -> ((Pair) p).getSecond()).collect(Collectors.toList()));
                } else {
                    schemasList.add((( t3.utils.export.source.NonSaveableSource) this.getExport().getSource()).getPreviewSchema());
                }

                // Read at most 5 rows across all cursors
                boolean maxRowLimit = false;
                Iterator iterator = schemasList.iterator();

                // Cursors are read in order until five rows are collected; with two cursors of
                // three rows each, all three rows come from the first and two from the second, and
                // any further cursors are never opened.
                readCursors:
                while(true) {
                    ResultCursor schema;
                    do {
                        if(!iterator.hasNext()) {
                            break readCursors;
                        }

                        schema = (ResultCursor)iterator.next();
                        // Each opened cursor is closed in the finally block, even if reading its
                        // rows throws.
                        schema.open();
                        try {
                            ResultRows resultRows = schema.getRows();

                            while(resultRows.hasNext() && !maxRowLimit) {
                                this.previewCache.add(resultRows.next().getFirst());
                                maxRowLimit = this.previewCache.size() >= 5;
                            }
                        } finally {
                            schema.close();
                        }
                    } while(!maxRowLimit);
                    break;
                }
            } catch (Exception ex) {
                Logger.error(ex);
            }

            return this.previewCache;
        }
    }
}
