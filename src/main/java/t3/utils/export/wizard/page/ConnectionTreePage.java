/*
 * Lets the user pick a connection and select items from its tree, turning the selection into
 * export sources in the shared settings. The connection selector replaces the tree input with one
 * node for the chosen connection. The selection listener rebuilds the sources list and the
 * singleSource flag on every change, and the page counts as complete once at least one source
 * exists.
 */
package t3.utils.export.wizard.page;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import t3.utils.export.restore.CollectionTreeBinder;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.export.source.SourceFactory;
import t3.utils.export.wizard.ExportSettings;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.tree.CollectionTreeContentProvider;
import t3.utils.tree.CollectionTreeLabelProvider;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.TreeNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class ConnectionTreePage extends BaseWizardPage {

    /**
     * Shared settings; selectionChanged writes its sources and singleSource fields.
     */
    private ExportSettings wizard;

    private TreeViewer treeViewer;

    public ConnectionTreePage(ExportSettings wizard) {
        super("conn_tree_selection_page");
        setTitle("Choose connection tree items to export");
        setDescription("Select any items from the connection tree that you would like to export");
        this.wizard = wizard;
    }

    @Override
    public void createContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        parent.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
        createHeader(parent, getTitle(), getDescription());

        Composite mainArea = new Composite(parent, SWT.NONE);
        mainArea.setLayout(LayoutBuilder.fillDefaults().extendedMargins(15, 15, 0, 6).spacing(-1, 15).create());
        mainArea.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        createConnectionSelector(mainArea);

        createTree(mainArea);

        setControl(parent);

    }

    private void createConnectionSelector(Composite mainArea) {
        // The callback uses the treeViewer field, which createTree assigns, so it depends on
        // createTree having run before a connection change is reported.
        CollectionTreeBinder.create(mainArea).onConnectionChanged(connection -> {
            if (null != connection) {
                ConnectionNode connectionNode = new ConnectionNode(connection);
                ArrayList<ConnectionNode> nodes = new ArrayList<>();
                nodes.add(connectionNode);
                treeViewer.setInput(nodes);
                treeViewer.refresh();
                // Selecting the new root fires the selection listener, so the sources are rebuilt
                // for the connection node right away.
                treeViewer.setSelection(new StructuredSelection(connectionNode));
                treeViewer.getTree().setFocus();
            } else {
                treeViewer.setInput(Collections.emptyList());
                treeViewer.refresh();
                treeViewer.getTree().setFocus();
            }
        });
    }

    private void createTree(Composite mainArea) {

        Composite treePanel = new Composite(mainArea, SWT.NONE);
        treePanel.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).extendedMargins(0, 0, 0, 0).create());
        treePanel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).align(4, 4).create());

        // SWT.MULTI allows several items to be selected, each becoming its own source.
        Tree tree = new Tree(treePanel, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        tree.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).grab(true, true).span(2, 1).create());
        treeViewer = new TreeViewer(tree);

        CollectionTreeContentProvider contentProvider = new CollectionTreeContentProvider(treeViewer, tree.getDisplay(), 6);
        treeViewer.setContentProvider(contentProvider);

        CollectionTreeLabelProvider treeLabelProvider = new CollectionTreeLabelProvider();
        treeViewer.setLabelProvider(treeLabelProvider);
        // Level 2 expands the top-level connection node so its direct children show once input is
        // set.
        treeViewer.setAutoExpandLevel(2);

        // Expand the double-clicked node
        treeViewer.addDoubleClickListener((event) -> {
            IStructuredSelection thisSelection = (IStructuredSelection) event.getSelection();
            // Empty selections are ignored; with several items selected only the first is
            // expanded.
            if (null == thisSelection || thisSelection.isEmpty()) {
                return;
            }

            Object nodeItem = thisSelection.getFirstElement();
            treeViewer.setExpandedState(nodeItem, true);

        });

        treeViewer.addSelectionChangedListener((event) -> {
            selectionChanged();
        });
    }

    @Override
    public boolean isPageComplete() {
        return !wizard.sources.isEmpty();
    }

    /**
     * Rebuilds the sources from scratch: elements that are not TreeNodes and nodes for which
     * SourceFactory returns null are skipped, so a selection can leave the list empty and the page
     * incomplete.
     */
    private void selectionChanged() {

        wizard.sources.clear();
        for (Object selection : treeViewer.getStructuredSelection().toList()) {
            if (selection instanceof TreeNode) {
                SerializableExportSource source = SourceFactory.createSource(selection);

                if (null != source) {
                    wizard.sources.add(source);
                }
            }
        }

        // Example: one selected node whose source reports single-source gives true; two nodes give
        // false, as does an empty list, where the size check stops evaluation before get(0).
        wizard.singleSource = wizard.sources.size() == 1 && ((ExportSource) wizard.sources.get(0)).isSingleSource();

        // Lets the container re-query isPageComplete so Next follows the new selection.
        getWizard().getContainer().updateButtons();

    }

}
