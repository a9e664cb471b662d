/*
 * Placeholder results panel with a central run panel whose button invokes runAction; the inherited
 * paging, page-size, view-type and settings controls are disabled, as is the extra execute toolbar
 * item. Gray borders are painted around the top bar and the content area.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.DocumentsViewBase;
import t3.utils.gui.ImageLoader;
import t3.utils.settings.ViewConfig;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

/**
 * Results panel with a run button; its paging and view controls stay disabled.
 */
public class ExecutePanel2 extends DocumentsViewBase {
    protected Runnable runAction;
    private Composite buttonPanel;

    public ExecutePanel2(Composite parent, Runnable runAction, ViewConfig viewConfig, int pageSize) {
        super(parent, false, viewConfig, pageSize);
        this.runAction = runAction;
        // afterCreate runs here, after runAction is assigned, so createRunPanel is handed the
        // action instead of null.
        afterCreate();
    }

    @Override
    protected void afterCreate() {
        GridLayout parentLayout = LayoutBuilder.fillDefaults().numColumns(1).create();
        contentComposite.setLayout(parentLayout);
        buttonPanel = TabFolderUtils.createRunPanel(contentComposite, true, runAction);
        topBar.addPaintListener(e -> TabFolderUtils.drawBorder(e.gc, topBar, Display.getDefault().getSystemColor(SWT.COLOR_GRAY), false, false, true, true));
        contentComposite.addPaintListener(e -> TabFolderUtils.drawBorder(e.gc, contentComposite, Display.getDefault().getSystemColor(SWT.COLOR_GRAY), true, true, true, true));
        pagingToolBar.setEnabled(false);
        pageSizeCombo.setEnabled(false);
        viewTypeCombo.setEnabled(false);
        settingsToolBar.setEnabled(false);
    }

    @Override
    protected void createPagingItems() {
        // The execute item is created disabled and placed, with a separator, before the inherited
        // paging items.
        ToolItem executeItem = new ToolItem(pagingToolBar, SWT.PUSH);
        executeItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute.png"));
        executeItem.setToolTipText("Execute");
        executeItem.setEnabled(false);
        new ToolItem(pagingToolBar, SWT.SEPARATOR);
        super.createPagingItems();
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        buttonPanel.setBackground(color);
        for (Control child : buttonPanel.getChildren()) {
            child.setBackground(color);
        }
    }
}
