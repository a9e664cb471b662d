/*
 * Documents view whose content area shows a centred info icon and a wrapping message between two
 * spacers, and whose toolbar starts with an Execute button. afterCreate builds the one-column
 * content layout and the gray borders, and createPagingItems puts the button and a separator
 * before the base class's paging items. Pressing the button runs the onExecute callback through
 * ExecuteSelectionListener. setMessage and setBackground update the labels created in afterCreate.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.DocumentsViewBase;
import t3.utils.gui.ImageLoader;
import t3.utils.settings.ViewConfig;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

/**
 * An 'Execute' panel for the query editor component
 */
public class ExecutePanel extends DocumentsViewBase {


    public ExecutePanel(Composite parent, Runnable onExecute, ViewConfig viewConfig, int style) {
        super(parent, true, viewConfig, style);
        // ExecuteSelectionListener reads this field on each click rather than when it is attached,
        // so this assignment is seen even though it comes after the super constructor.
        this.onExecute = onExecute;
    }


    @Override
    protected void afterCreate() {

        // layout
        contentComposite.setLayout(LayoutBuilder.newBuilder()
                .columns(1)
                .create());

        // spacer
        topSpacer = new Label(contentComposite, SWT.NONE);
        // Both spacers grab spare vertical space equally, which keeps the icon and the message
        // centred vertically.
        topSpacer.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.FILL).grab(true,true).create());

        // message icon
        iconLabel = new Label(contentComposite, SWT.NONE);
        iconLabel.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/info.png"));
        iconLabel.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.CENTER).grab(true,false).create());
        iconLabel.setAlignment(SWT.CENTER);

        // message
        messageLabel = new Label(contentComposite, SWT.WRAP);
        messageLabel.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.CENTER).grab(true,false).create());
        messageLabel.setAlignment(SWT.CENTER);

        // spacer
        bottomSpacer = new Label(contentComposite, SWT.NONE);
        bottomSpacer.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.FILL).grab(true,true).create());


        // custom border painting
        topBar.addPaintListener((PaintEvent e) -> {
            TabFolderUtils.drawBorder(e.gc, topBar, Display.getDefault().getSystemColor(SWT.COLOR_GRAY), false, false, true, true );
        });
        contentComposite.addPaintListener((PaintEvent e) -> {
            TabFolderUtils.drawBorder(e.gc, contentComposite, Display.getDefault().getSystemColor(SWT.COLOR_GRAY), true, true, true, true );
        });

    }


    /** Changes message to display */
    public void setMessage(String s) {
        messageLabel.setText(s);
        // Calling layout(true, true) on the parent recomputes the sizes of all its descendants, so
        // a longer wrapped message gets the height it now needs.
        messageLabel.getParent().layout(true,true);
    }


    @Override
    protected void createPagingItems() {

        // TOP items
        executeItem = new ToolItem(pagingToolBar, SWT.PUSH);
        executeItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute.png"));
        executeItem.setToolTipText("Execute");
        executeItem.addSelectionListener(new ExecuteSelectionListener(this));


        // The separator keeps Execute apart from the paging items the base class adds next.
        new ToolItem(pagingToolBar, SWT.SEPARATOR);

        super.createPagingItems();

    }


    // components
    protected Label messageLabel;
    protected Label iconLabel;
    protected Label topSpacer;
    protected Label bottomSpacer;
    protected ToolItem executeItem;

    // param
    protected Runnable onExecute;


    // applies the color to the labels as well
    @Override
    public void setBackground(Color c) {
        // The labels exist only after afterCreate has run; each one is given the colour so that no
        // label shows a background different from the panel's.
        super.setBackground(c);
        messageLabel.setBackground(c);
        iconLabel.setBackground(c);
        topSpacer.setBackground(c);
        bottomSpacer.setBackground(c);
    }
}
