/*
 * Pipeline-flow panel: a bold title above a stack of two cards, a four-column tree of the
 * controller's stage entries and an empty-pipeline message whose link adds a stage. It starts on
 * the empty card, and showTreePanel and showEmptyPanel switch cards. Tree shortcuts are looked up
 * in one ActionRegistry, and most act on the stage from getSelectedStage through the shared
 * AggregationComposite controller, which the label providers, listeners and context menu also
 * reach through this panel. Selection changes ask the controller to refresh its stage buttons.
 */
package t3.dataman.aggregation;

import java.util.function.Consumer;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;

import app.utils.docsview.ActionRegistry;
import t3.utils.gui.ImageLoader;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class PipelineFlowPanel extends Composite {
    /**
     * Package-visible so the helper listeners and label providers reach the controller through
     * this panel.
     */
    AggregationComposite controller;
    private ActionRegistry keyBindings;
    protected TreeViewer treeViewer;
    protected Composite treePanel;
    protected Composite emptyPanel;
    /**
     * Shows one card at a time: treePanel or emptyPanel.
     */
    protected final StackLayout stackLayout;
    protected final Composite cardPanel;

    public PipelineFlowPanel(Composite parent, AggregationComposite controller) {
        super(parent, SWT.NONE);
        this.controller = controller;
        GridLayout layout = LayoutBuilder.fillDefaults()
            .spacing(0, 0).margins(0, 0, 0, 0)
            .numColumns(1)
            .create();
        this.setLayout(layout);
        Label label = new Label(this, SWT.NONE);
        label.setText("Pipeline flow");
        GridData gridData = GridDataBuilder.defaults()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, false)
            .indent(2, 5)
            .create();
        label.setLayoutData(gridData);
        // The bold title font copies the name and height of the label's first font data; being an
        // OS resource, it is disposed together with the label. With no font data the label keeps
        // its default font.
        FontData[] fontData = label.getFont().getFontData();
        if (fontData.length > 0) {
            Font titleFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
            label.setFont(titleFont);
            label.addDisposeListener(e -> titleFont.dispose());
        }
        cardPanel = new Composite(this, SWT.NONE);
        cardPanel.setLayoutData(GridDataBuilder.defaults()
            .grab(true, true).create());
        stackLayout = new StackLayout();
        cardPanel.setLayout(stackLayout);
        treePanel = createTreePanel(cardPanel);
        emptyPanel = createEmptyPanel(cardPanel);
        // The empty card starts on top; keyBindings is created last, after both cards exist.
        showEmptyPanel();
        keyBindings = createKeyBindings();
    }

    void showEmptyPanel() {
        stackLayout.topControl = emptyPanel;
        // layout(true) re-lays out the card panel so the new top control is sized and shown.
        this.cardPanel.layout(true);
    }

    void showTreePanel() {
        stackLayout.topControl = treePanel;
        this.cardPanel.layout(true);
    }

    /**
     * Maps a tree element to its stage: a StageEntry itself, the owning stage of a StageLine, and
     * null for anything else, including null.
     */
    final StageEntry asStage(Object stageOrLine) {
        return stageOrLine instanceof StageEntry ? (StageEntry) stageOrLine
            : stageOrLine instanceof StageLine ? ((StageLine) stageOrLine).stage
            : null;
    }

    /**
     * Uses only the first selected path and only its first segment, its top-level element, so
     * selecting a child line yields the stage above it when that element is a StageEntry. Returns
     * null when nothing is selected or the selection is not a tree selection.
     */
    StageEntry getSelectedStage() {
        StageEntry entry = null;
        ISelection selection = treeViewer.getSelection();
        if (selection instanceof TreeSelection) {
            TreeSelection treeSelection = (TreeSelection) selection;
            TreePath[] paths = treeSelection.getPaths();
            if (paths != null && paths.length > 0) {
                Object value = paths[0].getFirstSegment();
                if (value instanceof StageEntry) {
                    entry = (StageEntry) value;
                }
            }
        }
        return entry;
    }

    private Composite createEmptyPanel(Composite parent) {
        // Three-column grid that centers the info icon and link: full-width grabbing fillers above
        // and below, and grabbing fillers left and right of the link in the middle row.
        Composite panel = new Composite(parent, SWT.BORDER);
        GridLayout layout = LayoutBuilder.swtDefaults()
            .numColumns(3)
            .spacing(0, 0).margins(1, 1, 1, 1)
            .create();
        panel.setLayout(layout);
        Label filterLeft = new Label(panel, SWT.NONE);
        GridData leftGridData = GridDataBuilder.defaults()
            .span(3, 1).grab(true, true)
            .create();
        filterLeft.setLayoutData(leftGridData);
        Label iconLabel = new Label(panel, SWT.NONE);
        iconLabel.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/info.png"));
        GridData labelData = GridDataBuilder.defaults()
            .align(SWT.FILL, SWT.CENTER)
            .span(3, 1)
            .grab(true, false).create();
        iconLabel.setLayoutData(labelData);
        iconLabel.setAlignment(SWT.CENTER);
        Label filterMiddleLeft = new Label(panel, SWT.NONE);
        filterMiddleLeft.setLayoutData(GridDataBuilder.defaults().grab(true, true).create());
        Link detailsLabel = new Link(panel, SWT.WRAP);
        detailsLabel.setLayoutData(GridDataBuilder.defaults().grab(false, false).create());
        // The <a> part is the clickable link; EmptyLinkListener adds a stage when it is clicked.
        detailsLabel.setText("Your pipeline is currently empty. To get started, <a>add a new stage</a>.");
        detailsLabel.addSelectionListener(new EmptyLinkListener(this));
        Label filterMiddleRight = new Label(panel, SWT.NONE);
        filterMiddleRight.setLayoutData(GridDataBuilder.defaults().grab(true, true).create());
        Label filterRight = new Label(panel, SWT.NONE);
        filterRight.setLayoutData(GridDataBuilder.defaults()
            .span(3, 1).grab(true, true).create());
        return panel;
    }

    private Composite createTreePanel(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        Tree tree = (Tree) ControlFactory.HEADER_TREE.createWidget(panel);
        treeViewer = new TreeViewer(tree);
        // Double-click opens a stage, gaining focus marks the stages area, and the context menu's
        // content is handled by StageContextMenu as its menu listener.
        treeViewer.getTree().addMouseListener(new TreeDoubleClickListener(this));
        treeViewer.getTree().addFocusListener(new TreeFocusListener(this));
        Menu contextMenu = new Menu(treeViewer.getTree());
        treeViewer.getTree().setMenu(contextMenu);
        TreeViewerColumn stageNumberColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        stageNumberColumn.getColumn().setText("Stage #");
        stageNumberColumn.getColumn().setResizable(true);
        stageNumberColumn.setLabelProvider(new StageNumberLabelProvider(this));
        TreeViewerColumn stageOperatorColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        stageOperatorColumn.getColumn().setText("Operator");
        stageOperatorColumn.getColumn().setResizable(true);
        stageOperatorColumn.setLabelProvider(new OperatorLabelProvider(this));
        TreeViewerColumn stageSpecificationColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        stageSpecificationColumn.getColumn().setText("Specification");
        stageSpecificationColumn.getColumn().setResizable(true);
        stageSpecificationColumn.setLabelProvider(new SpecificationLabelProvider(this));
        treeViewer.getTree().addTreeListener(new TreeExpandListener(this));
        // The fourth column has no header text; it shows whether each stage is included.
        TreeViewerColumn stageIncludedTextColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
        stageIncludedTextColumn.getColumn().setResizable(true);
        stageIncludedTextColumn.setLabelProvider(new IncludedLabelProvider(this));
        // Weights 1:2:9:4 split the tree width into sixteenths; at 800 pixels the columns get
        // about 50, 100, 450 and 200 pixels.
        TreeColumnLayout columnLayout = new TreeColumnLayout();
        columnLayout.setColumnData(stageNumberColumn.getColumn(), new ColumnWeightData(1, true));
        columnLayout.setColumnData(stageOperatorColumn.getColumn(), new ColumnWeightData(2, true));
        columnLayout.setColumnData(stageSpecificationColumn.getColumn(), new ColumnWeightData(9, true));
        columnLayout.setColumnData(stageIncludedTextColumn.getColumn(), new ColumnWeightData(4, true));
        panel.setLayout(columnLayout);
        treeViewer.setContentProvider(new StageTreeContentProvider());
        // The tree input is the controller's stageEntries, which StageTreeContentProvider turns
        // into rows.
        treeViewer.setInput(controller.stageEntries);
        contextMenu.addMenuListener(new StageContextMenu(this, contextMenu));
        // Every selection change, including deselection, asks the controller to refresh its stage
        // buttons.
        treeViewer.addSelectionChangedListener((event) -> controller.updateStageButtons());
        treeViewer.getTree().addKeyListener(new TreeKeyListener(this));
        return panel;
    }

    void handleKey(KeyEvent e) {
        // Clearing doit when a binding matches stops the tree's own handling of the key.
        if (keyBindings.handle(e.keyCode, e.stateMask)) {
            e.doit = false;
        }
    }

    /**
     * Runs the action with the selected stage, or does nothing when no StageEntry is selected; the
     * raw Consumer is why the bindings cast back to StageEntry.
     */
    private void withSelectedStage(Consumer action) {
        StageEntry stage = getSelectedStage();
        if (stage != null) {
            action.accept(stage);
        }
    }

    private ActionRegistry createKeyBindings() {
        // Del removes the selected stage, F5 runs the pipeline, F6 and F7 run the input or output
        // stage at the selected index and then show it, Mod1+Shift+N adds a stage, F8 moves the
        // selected stage down and Shift+F8 moves it up.
        ActionRegistry keyBindings = new ActionRegistry();
        keyBindings.onKey(SWT.DEL)
            .perform(() -> withSelectedStage(stage -> controller.removeStage((StageEntry) stage, false)));
        keyBindings.onKey(SWT.F5)
            .perform(() -> controller.executePipeline());
        keyBindings.onKey(SWT.F6)
            .perform(() -> withSelectedStage(stage -> {
                controller.runInputStage(((StageEntry)stage).getIndex());
                controller.showStage(((StageEntry)stage).getIndex());
            }));
        keyBindings.onKey(SWT.F7)
            .perform(() -> withSelectedStage(stage -> {
                controller.runOutputStage(((StageEntry)stage).getIndex());
                controller.showStage(((StageEntry)stage).getIndex());
            }));
        keyBindings.onKeyWithModifiers(SWT.MOD1 | SWT.SHIFT, 'n')
            .perform(() -> controller.addStage());
        keyBindings.onKey(SWT.F8)
            .perform(() -> withSelectedStage(stage -> controller.moveStageDown((StageEntry) stage, false)));
        keyBindings.onKeyWithModifiers(SWT.SHIFT, SWT.F8)
            .perform(() -> withSelectedStage(stage -> controller.moveStageUp((StageEntry) stage, false)));
        return keyBindings;
    }
}
