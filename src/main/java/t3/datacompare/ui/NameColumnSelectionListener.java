/*
 * Builds the compare tab's UI: two sides, each a read-only combo of connections above a collection
 * tree, with the pair buttons between them and a results panel below in a vertical sash. Choosing
 * a connection in a combo sets that side's tree input and remembers the side's node. Pairs made
 * from the two trees' selections go into the one ComparisonResult that the results panel shows and
 * that tasks and runs are built from. Connections the tab must open itself are kept in ownNodes,
 * offered in the combos beside the tree's connections, and closed with the tab. Saving and running
 * go through the TaskSaveHandler, which is handed getErrors, buildTask, onSaved and runComparison.
 */
package t3.datacompare.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bson.Document;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.task.DataCompareTask;
import app.tasks.ui.TaskSaveHandler;
import app.tasks.ui.TaskToolBar;
import t3.compare.core.CompareMode;
import t3.compare.core.ComparisonConfig;
import t3.compare.core.FieldList;
import t3.compare.dialog.CompareDialog;
import t3.compare.result.ComparisonResult;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.DataManagerWindow;
import t3.dataman.ui.TabManager;
import t3.diff.view.TreeDiffPair;
import t3.utils.bson.DocumentConverter;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionManager2;
import t3.utils.export.units2.ComparisonUnit;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.CollectionTreeContentProvider;
import t3.utils.tree.CollectionTreeLabelProvider;
import t3.utils.tree.ConnectionNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.tabs.BaseComposite;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.TabFolder2;

/**
 * The Data Compare &amp; Sync tab: the user picks a source and a target connection, pairs
 * collections of the two (each pair gets a colour in both trees), configures each pair in the
 * {@link CompareDialog}, compares them and syncs the differences in the results below. The tool
 * bar saves the setup as a task or runs the comparison.
 */
public class NameColumnSelectionListener extends BaseComposite {

    /**
     * Six fixed background colours; the constructor turns them into Color objects, and that list
     * is passed to each new TreeDiffPair, whose colour both of its tree items then take.
     */
    private static final RGB[] PAIR_COLORS = {new RGB(255, 236, 179), new RGB(200, 230, 201), new RGB(187, 222, 251),
            new RGB(248, 187, 208), new RGB(225, 190, 231), new RGB(255, 204, 188)};

    private final ClosableTabItem tabItem;
    private final DataManagerWindow connectionTree;
    /**
     * The one comparison the tab edits: pairs are added to and removed from it here, the results
     * panel shows it, and buildTask, runComparison and loadComparison read or replace its content.
     */
    private final ComparisonResult comparison = new ComparisonResult();
    /**
     * Nodes this tab opened itself in nodeFor; fillChoices lists them even when the tree has no
     * such connection, and the dispose listener closes their connections.
     */
    private final List<ConnectionNode> ownNodes = new ArrayList<>();
    /**
     * Colors made from PAIR_COLORS for this tab's display; SWT colours hold system resources, so
     * the dispose listener frees them.
     */
    private final List<Color> colors = new ArrayList<>();
    /**
     * The connections in both combos, in the same order as the combo items, so a combo's selection
     * index is an index into this list.
     */
    private final List<ConnectionNode> choices = new ArrayList<>();

    TaskSaveHandler taskHandler;
    Combo sourceCombo;
    Combo targetCombo;
    TreeViewer sourceViewer;
    TreeViewer targetViewer;
    /**
     * The connection chosen on each side, null until one is chosen; getErrors reports a null side.
     */
    ConnectionNode sourceNode;
    ConnectionNode targetNode;
    ComparisonResultsPanel resultsPanel;

    private NameColumnSelectionListener(Composite parent, ClosableTabItem tabItem, String taskName, DataManagerWindow connectionTree) {
        super(parent, SWT.NONE);
        this.tabItem = tabItem;
        this.connectionTree = connectionTree;
        for (RGB rgb : PAIR_COLORS) {
            colors.add(new Color(getDisplay(), rgb));
        }
        // Only connections this tab opened are closed; those that belong to the connection tree
        // stay open.
        addDisposeListener(e -> {
            colors.forEach(Color::dispose);
            ownNodes.forEach(node -> node.getConnection().close());
        });
        setLayout(LayoutBuilder.fillDefaults().numColumns(1).create());
        setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        // The tool bar reaches this tab through these callbacks: the error check, the task
        // builder, the save callback and the run action.
        taskHandler = new TaskSaveHandler(taskName, this::getErrors, getShell(), (Function<String, DataCompareTask>) this::buildTask,
                (Consumer<DataCompareTask>) this::onSaved, this::runComparison);
        new TaskToolBar(this, SWT.NONE, taskHandler, "Compare", new ArrayList<>());

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        Composite top = new Composite(sash, SWT.NONE);
        top.setLayout(LayoutBuilder.swtDefaults().numColumns(3).create());
        sourceCombo = createSide(top, "Source:");
        // createSide keeps its tree viewer in the combo's data under "viewer", and it is read back
        // here.
        sourceViewer = (TreeViewer) sourceCombo.getData("viewer");
        // Created between the two sides so the buttons take the middle column of the three-column
        // grid.
        createPairButtons(top);
        targetCombo = createSide(top, "Target:");
        targetViewer = (TreeViewer) targetCombo.getData("viewer");
        // A selection both sets the side's tree input and stores the node, so the tree and
        // sourceNode or targetNode change together.
        sourceCombo.addListener(SWT.Selection, e -> sourceNode = choose(sourceCombo, sourceViewer));
        targetCombo.addListener(SWT.Selection, e -> targetNode = choose(targetCombo, targetViewer));

        resultsPanel = new ComparisonResultsPanel(sash, comparison);
        // The upper pane gets two fifths of the height and the results three fifths.
        sash.setWeights(new int[] {2, 3});
        // The first fill; each combo fills the list again whenever it gets focus.
        fillChoices();
    }

    /**
     * A new Data Compare tab in the folder, as the content of the item; taskName is null for a
     * comparison that is not saved yet. The connection tree gives the open connections to choose
     * from.
     */
    public static NameColumnSelectionListener create(TabFolder2 folder, ClosableTabItem item, String taskName, DataManagerWindow connectionTree) {
        return new NameColumnSelectionListener(folder, item, taskName, connectionTree);
    }

    private Combo createSide(Composite parent, String title) {
        Composite side = new Composite(parent, SWT.NONE);
        side.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        side.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());
        Label label = new Label(side, SWT.NONE);
        label.setText(title);
        Combo combo = new Combo(side, SWT.READ_ONLY);
        combo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        // Refilling on focus picks up connections opened in the tree since the last fill.
        combo.addListener(SWT.FocusIn, e -> fillChoices());
        TreeViewer viewer = new TreeViewer(side, SWT.BORDER | SWT.SINGLE);
        // The tree spans both columns under the label and combo, with a preferred size of 250 by
        // 150.
        viewer.getTree().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).span(2, 1).hint(250, 150).create());
        viewer.setContentProvider(new CollectionTreeContentProvider(viewer, getDisplay()));
        viewer.setLabelProvider(new CollectionTreeLabelProvider());
        combo.setData("viewer", viewer);
        return combo;
    }

    private void createPairButtons(Composite parent) {
        Composite buttons = new Composite(parent, SWT.NONE);
        buttons.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
        buttons.setLayout(LayoutBuilder.fillDefaults().numColumns(1).create());
        button(buttons, "Add Pair", "Compare the collection selected on the left with the one selected on the right", this::addPair);
        button(buttons, "Remove Pair", "Remove the pair selected below", this::removePair);
        button(buttons, "Configure...", "Set how the pair selected below is compared", this::configurePair);
    }

    private static void button(Composite parent, String text, String tooltip, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setToolTipText(tooltip);
        button.setLayoutData(GridDataBuilder.fillDefaults().create());
        button.addListener(SWT.Selection, e -> action.run());
    }

    /** The open connections of the tree and those this tab opened, in both combos. */
    private void fillChoices() {
        // Tree connections come first, then own nodes whose id no tree node has, so a connection
        // is not listed twice.
        choices.clear();
        if (connectionTree != null) {
            choices.addAll(connectionTree.getConnectionNodes());
        }
        for (ConnectionNode node : ownNodes) {
            if (choices.stream().noneMatch(n -> n.getId().equals(node.getId()))) {
                choices.add(node);
            }
        }
        // Both combos are rebuilt; the node chosen before is selected again by identity at its new
        // position, and if it is no longer in choices the combo ends with no selection while the
        // stored node keeps its value.
        for (Combo combo : Arrays.asList(sourceCombo, targetCombo)) {
            ConnectionNode chosen = combo == sourceCombo ? sourceNode : targetNode;
            combo.removeAll();
            for (ConnectionNode node : choices) {
                combo.add(node.getLabel());
                if (node == chosen) {
                    combo.select(combo.getItemCount() - 1);
                }
            }
        }
    }

    private ConnectionNode choose(Combo combo, TreeViewer viewer) {
        int index = combo.getSelectionIndex();
        // An index outside choices, such as -1 when nothing is selected, gives a null node and a
        // null tree input.
        ConnectionNode node = index < 0 || index >= choices.size() ? null : choices.get(index);
        viewer.setInput(node);
        return node;
    }

    /** Chooses the source and target connection, as the user does in the combos. */
    public void setConnections(ConnectionNode source, ConnectionNode target) {
        // Refilled first so indexOf works on the current list; a node not in it gives -1, which
        // Combo.select ignores.
        fillChoices();
        sourceCombo.select(choices.indexOf(source));
        sourceNode = choose(sourceCombo, sourceViewer);
        targetCombo.select(choices.indexOf(target));
        targetNode = choose(targetCombo, targetViewer);
    }

    /** Pairs the collections selected in the two trees. */
    void addPair() {
        TreeItem[] sources = sourceViewer.getTree().getSelection();
        TreeItem[] targets = targetViewer.getTree().getSelection();
        // Exactly one item must be selected on each side and both must be collection nodes, else
        // only a hint is shown.
        if (sources.length != 1 || targets.length != 1 || !(sources[0].getData() instanceof CollectionNode)
                || !(targets[0].getData() instanceof CollectionNode)) {
            DialogUtils.openInformation(getShell(), "Add Pair", "Select a collection in the source tree and one in the target tree.");
            return;
        }
        // A new pair starts with blank strings, empty field lists and ALL_FIELDS mode;
        // configurePair opens the CompareDialog on the pair to change them.
        TreeDiffPair pair = new TreeDiffPair(sources[0], "", "", targets[0], "", "", false, new FieldList(), CompareMode.ALL_FIELDS,
                new FieldList(), new FieldList(), colors);
        // Both tree items take the pair's colour so the two halves of a pair can be matched by
        // eye.
        sources[0].setBackground(pair.getColor());
        targets[0].setBackground(pair.getColor());
        comparison.getComparisonConfigs().add(pair);
        // The panel is refreshed before selecting so the new pair is already in its viewer; the
        // selection then lets Remove Pair and Configure act on it at once.
        resultsPanel.showResults();
        resultsPanel.pairViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(pair));
    }

    private ComparisonConfig selectedPair() {
        // Null when nothing is selected in the results panel's pair viewer.
        return (ComparisonConfig) resultsPanel.pairViewer.getStructuredSelection().getFirstElement();
    }

    void removePair() {
        ComparisonConfig pair = selectedPair();
        if (pair == null) {
            return;
        }
        // Only pairs with both tree items have backgrounds to clear, and items disposed since are
        // skipped.
        if (pair.hasBothItems()) {
            for (TreeItem item : new TreeItem[] {((TreeDiffPair) pair).getSourceItem(), ((TreeDiffPair) pair).getTargetItem()}) {
                if (!item.isDisposed()) {
                    item.setBackground(null);
                }
            }
        }
        comparison.getComparisonConfigs().remove(pair);
        resultsPanel.showResults();
    }

    /** Opens the comparison settings of the selected pair, with a source document for field names. */
    void configurePair() {
        ComparisonConfig pair = selectedPair();
        if (pair == null) {
            DialogUtils.openInformation(getShell(), "Configure", "Select a pair of collections below.");
            return;
        }
        // A side without a chosen node passes a null connection.
        CompareDialog dialog = new CompareDialog(getShell(), pair, connectionOf(sourceNode), connectionOf(targetNode));
        if (sourceNode != null) {
            // The first document of the source collection lends the dialog its field names; a
            // runtime failure, such as a lost connection, only logs a warning and the dialog opens
            // without it.
            try {
                Document sample = sourceNode.getConnection().getDatabase(pair.getSource().getDatabaseName())
                        .getCollection(pair.getSource().getCollectionName()).find().first();
                dialog.setDocument(DocumentConverter.toFields(sample));
            } catch (RuntimeException e) {
                Logger.warn(e, "No sample document for the field names of {0}", pair.getSource());
            }
        }
        dialog.open();
        // Refreshed so the pair's row shows the settings as the dialog left them.
        resultsPanel.showResults();
    }

    private static Connection2 connectionOf(ConnectionNode node) {
        return node == null ? null : node.getConnection().getConnectionDetails();
    }

    List<String> getErrors() {
        // All three checks run, so a fresh tab with nothing chosen gets three messages.
        List<String> errors = new ArrayList<>();
        if (sourceNode == null) {
            errors.add("Choose the source connection.");
        }
        if (targetNode == null) {
            errors.add("Choose the target connection.");
        }
        if (comparison.getComparisonConfigs().isEmpty()) {
            errors.add("Add at least one pair of collections to compare.");
        }
        return errors;
    }

    /**
     * The ids are copied into the comparison just before building or running, because the combos
     * can change the nodes at any time.
     */
    private void updateConnectionIds() {
        comparison.setSourceConnectionId(sourceNode == null ? null : sourceNode.getId());
        comparison.setTargetConnectionId(targetNode == null ? null : targetNode.getId());
    }

    /** A task holding a copy of the comparison as it is now. */
    DataCompareTask buildTask(String name) {
        // Ids first, so the map form the task is built from carries the chosen connections.
        updateConnectionIds();
        return new DataCompareTask(name, ComparisonUnit.fromMap(new ComparisonUnit(comparison).toMap()));
    }

    private void onSaved(DataCompareTask task) {
        // The tab takes the saved task's name as its title; a null or disposed item is skipped.
        if (tabItem != null && !tabItem.isDisposed()) {
            tabItem.setText(task.getName());
        }
        TabManager.getInstance().register(this, task);
    }

    /** Compares all pairs; the results show below when done. */
    void runComparison() {
        updateConnectionIds();
        resultsPanel.setConnections(sourceNode.getConnection(), targetNode.getConnection(), false);
        resultsPanel.showRunning();
        // An unsaved comparison has a null task name and runs under the name "Data Compare".
        AppContext.getInstance().getComparisonRunner().compare(sourceNode.getConnection(), targetNode.getConnection(), comparison, true,
                taskHandler.getTaskName() == null ? "Data Compare" : taskHandler.getTaskName(), null);
    }

    /**
     * Shows a saved comparison for editing: a copy of its pairs, with its connections chosen (they
     * are opened when the tree has them not open).
     */
    public void loadComparison(Connection2 source, Connection2 target, ComparisonResult saved) {
        // The saved comparison goes through its map form, and the pairs rebuilt from it replace
        // this tab's pairs.
        ComparisonResult copy = ComparisonUnit.fromMap(new ComparisonUnit(saved).toMap()).getComparison();
        comparison.setDiffPairs(copy.getComparisonConfigs());
        ConnectionNode sourceChoice = nodeFor(source);
        // When both sides share a connection id the source node is reused, so nodeFor does not
        // open a second connection for the target.
        ConnectionNode targetChoice = target != null && source != null && target.getId().equals(source.getId()) ? sourceChoice : nodeFor(target);
        // setConnections refills choices, which then take in the nodes nodeFor has just opened.
        setConnections(sourceChoice, targetChoice);
        resultsPanel.showResults();
    }

    /**
     * Looks first in the current choices, then in the tree's connections, and only then opens a
     * new connection that this tab owns; null input gives null, and a failed connect shows an
     * error and gives null.
     */
    private ConnectionNode nodeFor(Connection2 connection) {
        if (connection == null) {
            return null;
        }
        for (ConnectionNode node : choices) {
            if (node.getId().equals(connection.getId())) {
                return node;
            }
        }
        if (connectionTree != null) {
            for (ConnectionNode node : connectionTree.getConnectionNodes()) {
                if (node.getId().equals(connection.getId())) {
                    return node;
                }
            }
        }
        try {
            ConnectionNode node = new ConnectionNode(ConnectionManager2.getInstance().getConnector().connect(connection));
            // Kept so fillChoices lists it and the dispose listener closes its connection.
            ownNodes.add(node);
            return node;
        } catch (ConnectionException e) {
            DialogUtils.showError(getShell(), "Failed to Connect", "Failed to connect to " + connection.getDisplayName(), e);
            return null;
        }
    }
}
