/*
 * Lets the user pick the collection an export writes into. A CollectionTreeBinder reports the
 * chosen connection, which becomes the single root of a TreeViewer driven by a
 * CollectionTreeToolbar. Each selection change copies the toolbar's collections and databases, and
 * the selected writable collection, into the shared settings. isPageComplete accepts a target only
 * when one is set and, for a single collection source, when it does not match that source. The
 * toolbar must be built before the tree, because createTree hands the viewer to the toolbar.
 */
package t3.utils.export.wizard.page;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import t3.utils.export.restore.CollectionTreeBinder;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.target.CollectionRef;
import t3.utils.export.fields.CollectionTreeToolbar;
import t3.utils.export.wizard.ExportSettings;
import t3.utils.export.wizard.ExportWizardBase;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.tree.CollectionNodeMarker;
import t3.utils.tree.CollectionTreeContentProvider;
import t3.utils.tree.CollectionTreeLabelProvider;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.TreeNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;

public class TargetCollectionPage extends BaseWizardPage {

    private ExportSettings wizard;
    private CollectionTreeToolbar collectionPanel;
    private TreeViewer treeViewer;

    public TargetCollectionPage(ExportSettings wizard) {
        super("Target collection selection");
        setTitle("Choose target collection");
        setDescription("");
        this.wizard = wizard;
    }

    @Override
    public void createContent(Composite parent) {
        getShell().setLayout(LayoutBuilder.fillDefaults()
            .margins(0, 0).create());
        parent.setLayout(LayoutBuilder.fillDefaults()
            .margins(0, 0).create());

        createHeader(parent, getTitle(), getDescription());

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.fillDefaults()
            .extendedMargins(15, 15, 0, 6).spacing(-1, 0).create());
        container.setLayoutData(GridDataBuilder.fillDefaults()
            .align(4, 4)
            .grab(true, true).create());
        bindConnectionTree(container);
        createCollectionPanel(container);
        createTree(container);
    }

    private void bindConnectionTree(Composite container) {
        // The callback uses treeViewer, which createTree assigns, so it depends on createTree
        // having run before the first connection change arrives.
        CollectionTreeBinder.create(container).onConnectionChanged((connection) -> {
            if (connection != null) {
                // The tree shows one connection at a time: its node is wrapped in a one-element
                // list as the viewer input, then selected and focused.
                ConnectionNode node = new ConnectionNode(connection);
                ArrayList<ConnectionNode> nodeList = new ArrayList<>();
                nodeList.add(node);
                treeViewer.setInput(nodeList);
                treeViewer.refresh();
                treeViewer.setSelection(new StructuredSelection(node));
                treeViewer.getTree().setFocus();
            } else {
                // A null connection empties the tree.
                treeViewer.setInput(null);
            }
        });
    }

    private void createCollectionPanel(Composite container) {
        collectionPanel = new CollectionTreeToolbar(container, SWT.NONE);
        collectionPanel.setLayout(LayoutBuilder.fillDefaults()
            .create());
        collectionPanel.setLayoutData(GridDataBuilder.fillDefaults()
            .grab(true, false)
            .align(SWT.RIGHT, SWT.CENTER)
            .create());
    }

    private void createTree(Composite container) {
        Composite treeContainer = new Composite(container, SWT.NONE);
        treeContainer.setLayout(LayoutBuilder.fillDefaults()
            .margins(0, 0)
            .extendedMargins(0, 0, 0, 0).create());
        treeContainer.setLayoutData(GridDataBuilder.defaults()
            .grab(true, true)
            .align(SWT.FILL, SWT.FILL)
            .create());

        final Tree tree = new Tree(treeContainer, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        tree.setLayoutData(GridDataBuilder.fillDefaults()
            .align(4, 4)
            .grab(true, true)
            .span(2, 1).create());

        treeViewer = new TreeViewer(tree);

        CollectionTreeContentProvider contentProvider = new CollectionTreeContentProvider(treeViewer, tree.getDisplay());
        treeViewer.setContentProvider(contentProvider);

        CollectionTreeLabelProvider labelProvider = new CollectionTreeLabelProvider();
        treeViewer.setLabelProvider(labelProvider);

        // Level 2 opens the connection node and shows its direct children as soon as the input is
        // set.
        treeViewer.setAutoExpandLevel(2);

        treeViewer.addDoubleClickListener((e) -> {
            DoubleClickEvent dc = e;
            // A double-click expands the first selected element and never collapses it.
            IStructuredSelection selection = (IStructuredSelection) dc.getSelection();
            if ((selection != null) && (!selection.isEmpty())) {
                treeViewer.setExpandedState(selection.getFirstElement(), true);
                return;
            }
        });

        treeViewer.addSelectionChangedListener((e) -> selectionChanged());

        collectionPanel.setTreeViewer(treeViewer);
    }

    private void selectionChanged() {
        collectionPanel.updateButtons();
        // Collections and databases come from the toolbar rather than from the viewer selection
        // read below.
        wizard.selectedCollections = collectionPanel.getCollections();
        wizard.selectedDatabases = collectionPanel.getDatabases();

        // The target is reset on every change and set again from the current selection, so
        // clearing the selection clears the target.
        wizard.dataSource = null;
        List selected = treeViewer.getStructuredSelection().toList();
        // Read-only collections are skipped, and when several writable collections are selected
        // the last one in selection order wins; selecting writable A then B sets the target to B.
        for (Object o : selected) {
            if (o instanceof TreeNode) {
                if (o instanceof CollectionNodeMarker) {
                    CollectionNodeMarker collectionNodeMarker = (CollectionNodeMarker) o;
                    if (!collectionNodeMarker.isReadOnly()){
                        wizard.dataSource = new CollectionRef(
                            collectionNodeMarker.getConnection().getId(),
                            collectionNodeMarker.getDatabaseNode().getDatabaseName(),
                            collectionNodeMarker.getName());
                    }
                }
            }
        }
        // Lets the container re-evaluate isPageComplete against the new target.
        getWizard().getContainer().updateButtons();
    }

    @Override
    public boolean isPageComplete() {
        // Requires this to be the current page and a target to be set. When the sources are
        // exactly one CollectionSource, the target is rejected if dataSource.matches returns true
        // for it. Any other source list accepts any target.
        return (equals(getWizard().getContainer().getCurrentPage()) && wizard.dataSource != null)
            ? (wizard.sources.size() == 1 && wizard.sources.get(0) instanceof CollectionSource)
                ? !wizard.dataSource.matches((CollectionSource) wizard.sources.get(0))
                : true
            : false;
    }

    @Override
    public void refresh() {
        // The header description shows the wizard's source summary, as in
        // ExportFormatPage.refreshDescription.
        String desc = ((ExportWizardBase) getWizard()).getSourceSummary();
        setDescription(desc);
        super.updateHeader(desc);
    }
}
