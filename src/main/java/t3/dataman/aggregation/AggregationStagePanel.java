/*
 * Read-only results view for one aggregation stage, built on the live cursor view: it adds a
 * refresh button ahead of the standard paging controls, paints gray borders on the table, tree and
 * view area, and routes key presses from the tree, text editor, table and page-size combo into one
 * ActionRegistry. That registry maps F5 to running the pipeline and Mod1+Shift+N to adding a stage
 * on the shared controller.
 */
package t3.dataman.aggregation;

import com.mongodb.Cursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.ActionRegistry;
import app.utils.docsview.SizeSource;
import t3.utils.docsview.livecursor.LiveCursorView;
import t3.utils.gui.ImageLoader;
import t3.utils.query.model.AggregateQuery;
import t3.utils.collectionview.SearchHost;
import t3.utils.settings.ViewConfig;
import t3.utils.widgets.TabFolderUtils;

/**
 * Cursor results view of an aggregation stage.
 */
class AggregationStagePanel extends LiveCursorView {
    protected AggregationComposite controller;
    protected Runnable refreshAction;
    protected ToolItem refreshItem;
    protected ActionRegistry keyBindings;

    public AggregationStagePanel(
            Composite parent,
            AggregateQuery query,
            Cursor cursor, SearchHost searchHost,
            AggregationComposite controller,
            Runnable refreshAction,
            ViewConfig viewConfig,
            int pageSize) {
        super(parent, query, cursor, searchHost, viewConfig, pageSize);
        this.controller = controller;
        this.refreshAction = refreshAction;
        this.keyBindings = createKeyBindings();
    }

    @Override
    protected void createPagingItems() {
        // Creating the refresh item and separator before calling super places them first on the
        // paging toolbar; RefreshSelectionListener reads refreshAction only when clicked, so it
        // sees the value assigned after the super constructor.
        refreshItem = new ToolItem(pagingToolBar, SWT.PUSH);
        refreshItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_refresh.png"));
        refreshItem.setToolTipText("Refresh");
        refreshItem.addSelectionListener(new RefreshSelectionListener(this));
        new ToolItem(pagingToolBar, SWT.SEPARATOR);
        super.createPagingItems();
    }

    @Override
    protected void init() {
        views.getTableView().frame.addPaintListener(e -> TabFolderUtils.drawBorder(e.gc, views.getTableView().frame, Display.getDefault().getSystemColor(SWT.COLOR_GRAY), false, false, true, true));
        views.getTreeView().frame.addPaintListener(e -> TabFolderUtils.drawBorder(e.gc, views.getTreeView().frame, Display.getDefault().getSystemColor(SWT.COLOR_GRAY), false, false, true, true));
        views.getTreeView().getTree().addKeyListener(new EditorKeyListener(this));
        views.getTextView().getEditor().getViewer().getTextWidget().addKeyListener(new EditorTextKeyListener(this));
        views.getTableView().addKeyPressHandler(new ViewKeyListener(this));
        viewArea.addPaintListener(e -> TabFolderUtils.drawBorder(e.gc, viewArea, Display.getDefault().getSystemColor(SWT.COLOR_GRAY), false, true, true, true));
        pageSizeCombo.addKeyListener(new HeaderKeyListener(this));
    }

    /**
     * Clearing doit when a binding handles the key stops the widget from also processing it, e.g.
     * F5 pressed in the text editor.
     */
    protected void handleKey(KeyEvent e) {
        if (keyBindings.handle(e.keyCode, e.stateMask)) {
            e.doit = false;
        }
    }

    /**
     * Mod1 is Ctrl on most platforms and Command on macOS, so the add-stage shortcut is
     * Ctrl+Shift+N or Cmd+Shift+N.
     */
    protected ActionRegistry createKeyBindings() {
        ActionRegistry keyBindings = new ActionRegistry();
        keyBindings.onKey(SWT.F5)
            .perform(() -> controller.executePipeline());
        keyBindings.onKeyWithModifiers(SWT.MOD1 | SWT.SHIFT, 'n')
            .perform(() -> controller.addStage());
        return keyBindings;
    }

    @Override
    protected boolean isEditable() {
        return false;
    }

    @Override
    public void setSizeSource(SizeSource sizeSource) {
        super.setSizeSource(sizeSource);
        viewArea.addPaintListener(e -> TabFolderUtils.drawBorder(e.gc, viewArea, Display.getDefault().getSystemColor(SWT.COLOR_GRAY), false, true, true, true));
    }
}
