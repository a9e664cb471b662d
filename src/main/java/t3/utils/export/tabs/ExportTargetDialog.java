/*
 * Dialog for choosing the single collection an export writes to. createDialogArea builds a header,
 * a connection picker, a filter toolbar and a collection tree, and choosing a connection makes
 * that connection's node the tree's only root. A selection change records the first selected
 * non-database collection node that is not the export source and enables OK only while such a node
 * exists. A double click on such a node records it and closes the dialog. getSelectedTarget
 * returns the last target recorded, or the one passed in if none was.
 */
package t3.utils.export.tabs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import t3.utils.connman.Connection3;
import t3.utils.export.fields.CollectionTreeToolbar;
import t3.utils.export.restore.CollectionTreeBinder;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.target.CollectionRef;
import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.tree.CollectionNodeMarker;
import t3.utils.tree.CollectionTreeContentProvider;
import t3.utils.tree.CollectionTreeLabelProvider;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.TreeNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

public class ExportTargetDialog extends BaseDialog {

    /**
     * Export source shown in the header, which is also excluded as a target when it is a
     * collection source.
     */
    private ExportSource source;

    /**
     * Starts as the caller's target, whose connection id preselects the connection. It is replaced
     * whenever a usable collection is selected or double-clicked.
     */
    private CollectionRef selectedTarget;

    /**
     * Connection chooser whose listener replaces the tree input.
     */
    private CollectionTreeBinder connectionPicker;

    /**
     * Filter toolbar that is bound to the tree in createTreeSection and has its buttons refreshed
     * on every selection change.
     */
    private CollectionTreeToolbar filterPanel;

    private TreeViewer treeViewer;

    public ExportTargetDialog(Shell parentShell, ExportSource source, CollectionRef selectedTarget) {
        super(parentShell);
        this.source = source;
        this.selectedTarget = selectedTarget;
    }

    @Override
    public void create() {
        // The title and size can only be set after super.create(), because the shell exists only
        // from then on. The 700 by 550 size is passed through TabFolderUtils.scale.
        super.create();
        getShell().setText("Export target");
        getShell().setSize(TabFolderUtils.scale(700), TabFolderUtils.scale(550));
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        // The buttons exist only after super.createContents has run. OK starts disabled, and
        // selectionChanged enables it once a usable collection is selected.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        return contents;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite dialogArea = (Composite) super.createDialogArea(parent);

        Composite outer = dialogArea;

        // Zero margins and spacing let the header and the bottom separator reach the dialog's
        // edges.
        outer.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).spacing(0, 0).create());

        addHeader(outer, "Choose target collection", "Selected source: " + source.getSourceString());

        Composite appArea = new Composite(outer, SWT.NONE);

        appArea.setLayout(LayoutBuilder.swtDefaults().numColumns(1).spacing(0, 0).margins(5, 5).create());

        appArea.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).create());

        // These sections must be created in this order: createTreeSection hands the tree to
        // filterPanel, so the filter section has to exist before the tree section.
        createConnectionSection(appArea);

        createFilterSection(appArea);

        createTreeSection(appArea);

        new Label(outer, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // This runs last so that any listener call from the picker finds treeViewer already built.
        // selectedTarget must be non-null here, because its connection id is read directly.
        connectionPicker.selectConnection(selectedTarget.getConnectionId());

        return outer;
    }

    private void addHeader(Composite outer, String title, String subtitle) {

        Composite headingGroup = new Composite(outer, SWT.NONE);
        headingGroup.setLayout(LayoutBuilder.fillDefaults().numColumns(1).margins(0, 0).spacing(0, 0).create());
        headingGroup.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        Composite headingArea = new Composite(headingGroup, SWT.NONE);
        // The extended margins give 14 pixels left and right, 16 above and 15 below, with 3 pixels
        // between the title and the subtitle.
        headingArea.setLayout(LayoutBuilder.fillDefaults().numColumns(1).extendedMargins(14, 14, 16, 15).spacing(0, 3).create());
        headingArea.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        Label heading = new Label(headingArea, SWT.LEFT);
        Font headingFont = new Font(heading.getFont().getDevice(), heading.getFont().getFontData()[0].getName(), 13, SWT.BOLD);
        heading.setFont(headingFont);
        // Fonts made with new must be disposed by whoever made them. Tying that to the label's
        // disposal frees this font when the dialog closes.
        heading.addDisposeListener(e -> headingFont.dispose());
        heading.setText(title);
        heading.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Label subheading = new Label(headingArea, SWT.WRAP);
        Font subheadingFont = new Font(subheading.getFont().getDevice(), subheading.getFont().getFontData()[0].getName(), 11, SWT.NORMAL);
        subheading.setFont(subheadingFont);
        subheading.addDisposeListener(e -> subheadingFont.dispose());
        subheading.setText(subtitle);
        subheading.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        new Label(headingGroup, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    private void createConnectionSection(Composite mainArea) {

        Composite connComposite = new Composite(mainArea, SWT.NONE);
        connComposite.setLayout(LayoutBuilder.fillDefaults().margins(0,0).extendedMargins(9, 9, 5, 0).spacing(0, 0).create());
        connComposite.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        connectionPicker = CollectionTreeBinder.create(connComposite);

        // A non-null connection becomes the single root of the tree, which is then selected and
        // given focus. A null connection empties the tree.
        connectionPicker.setConnectionListener((Consumer<Connection3>) conn -> {
            if (conn != null) {
                ConnectionNode rootNode = new ConnectionNode(conn);
                List items = new ArrayList();
                items.add(rootNode);

                // setInput replaces the whole tree, so earlier expansions and selections are
                // discarded.
                treeViewer.setInput(items);
                treeViewer.refresh();
                // Selecting the root fires the selection listener, so the OK state and the filter
                // buttons are recomputed for the new tree.
                treeViewer.setSelection(new StructuredSelection(rootNode));
                treeViewer.getTree().setFocus();
            } else
                treeViewer.setInput(null);
        });
    }

    private void createFilterSection(Composite appArea) {
        filterPanel = new CollectionTreeToolbar(appArea, SWT.NONE);
        filterPanel.setLayout(LayoutBuilder.fillDefaults().margins(5, 0).create());
        filterPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.RIGHT, SWT.CENTER).create());
    }

    /**
     * Tree for choosing the target collection (a single one only)
     */
    private void createTreeSection(Composite appArea) {

        Composite treeComposite = new Composite(appArea, SWT.NONE);
        treeComposite.setLayout(LayoutBuilder.fillDefaults().extendedMargins(0, 0, 0, 0).create());
        treeComposite.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

        Tree tree = new Tree(treeComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

        tree.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).create());

        treeViewer = new TreeViewer(tree);

        CollectionTreeContentProvider contentProvider = new CollectionTreeContentProvider(treeViewer, tree.getDisplay());

        treeViewer.setContentProvider(contentProvider);

        CollectionTreeLabelProvider labelProvider = new CollectionTreeLabelProvider();

        treeViewer.setLabelProvider(labelProvider);

        // With level 2, the connection root opens with its direct children visible as soon as
        // input is set.
        treeViewer.setAutoExpandLevel(2);

        // The loop reads the viewer's current selection, not the event's. It takes the first
        // non-database collection node that is not the source, and if no node qualifies, the first
        // selected element is expanded instead.
        treeViewer.addDoubleClickListener(event -> {
            IStructuredSelection sel = (IStructuredSelection) event.getSelection();

            if (sel == null || sel.isEmpty())
                return;

            for (Object object : treeViewer.getStructuredSelection().toList()) {
                if (object instanceof TreeNode && object instanceof CollectionNodeMarker) {
                    CollectionNodeMarker node = (CollectionNodeMarker) object;
                    // Database nodes also carry the marker, so they are excluded here and only
                    // expanded.
                    if (!node.isDatabaseNode()) {

                        if (source instanceof CollectionSource &&
                            ((CollectionSource) source).matches(node.getConnection().getId(),
                                    node.getDatabase().getDatabaseName(), node.getName()))
                            // don't close the dialog for the source collection itself
                            continue;

                        // The target is stored before OK is pressed, because pressing OK closes
                        // the dialog and the caller then reads getSelectedTarget.
                        selectedTarget = new CollectionRef(node.getConnection().getId(),
                                node.getDatabase().getDatabaseName(), node.getName());

                        // close dialog
                        buttonPressed(IDialogConstants.OK_ID);
                        // Returning here skips the expand step on a dialog that has just closed.
                        return;
                    }
                }
            }

            // else, just expand state
            treeViewer.setExpandedState(sel.getFirstElement(), true);
        });

        // Every selection change, including the one made by the connection listener, recomputes
        // the target and the OK state.
        treeViewer.addSelectionChangedListener(event -> selectionChanged());

        // Enter in the tree confirms through DialogKeyListener, which first checks that OK is
        // enabled.
        tree.addKeyListener(new DialogKeyListener(this));

        // This binds the toolbar to the tree now that the tree exists.
        filterPanel.setTreeViewer(treeViewer);
    }

    private void selectionChanged() {
        // Example: if a database node and a collection node are selected, the target becomes that
        // collection and OK is enabled. If only the source collection is selected, it is skipped,
        // OK is disabled and selectedTarget keeps its previous value.
        filterPanel.updateButtons();

        for (Object object : treeViewer.getStructuredSelection().toList()) {
            if (object instanceof TreeNode && object instanceof CollectionNodeMarker
                    && !((CollectionNodeMarker) object).isDatabaseNode()) {
                CollectionNodeMarker node = (CollectionNodeMarker) object;

                if (source instanceof CollectionSource &&
                            ((CollectionSource) source).matches(node.getConnection().getId(),
                            node.getDatabase().getDatabaseName(), node.getName()))
                    // disallow selection of the source collection as target
                    continue;

                this.selectedTarget = new CollectionRef(node.getConnection().getId(),
                        node.getDatabase().getDatabaseName(), node.getName());

                getButton(IDialogConstants.OK_ID).setEnabled(true);
                return;
            }
        }

        // getButton returns null until the button bar is built, which happens after the dialog
        // area. Selection events fired while the area is being built can therefore reach this line
        // with no button.
        if (getButton(IDialogConstants.OK_ID) != null)
            getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    /**
     * Open to the Enter key handler of this package.
     */
    @Override
    protected Button getButton(int id) {
        return super.getButton(id);
    }

    @Override
    protected void okPressed() {
        super.okPressed();
    }

    /**
     * Returns the caller's initial target until a usable collection is selected, and after that
     * the most recent one.
     */
    public CollectionRef getSelectedTarget() {
        return selectedTarget;
    }
}
