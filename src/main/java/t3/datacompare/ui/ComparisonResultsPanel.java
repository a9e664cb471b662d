/*
 * Shows a data comparison's results as a pair table, an entry table with sync buttons, and two
 * read-only panes with the documents of the selected entry. It registers showResults on the
 * ComparisonResult, which rebuilds the DiffResults from the outcomes and refills the pair table.
 * Selecting a pair fills the entry table, and selecting an entry loads its documents by _id
 * through ComparisonRunner. The connections come from setConnections; when the panel owns them, as
 * for tabs made by open, it closes them on disposal. The sync buttons call ComparisonRunner.sync
 * for each selected entry and drop the synced entries from the list.
 */
package t3.datacompare.ui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.compare.core.ComparisonConfig;
import t3.compare.engine.ComparisonRunner;
import t3.compare.result.ComparisonResult;
import t3.dataman.ui.AppContext;
import t3.diff.model.DiffResult;
import t3.diff.view.DiffEntry;
import t3.utils.connman.Connection3;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.tabs.BaseComposite;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.FolderComposite;
import t3.utils.widgets.tabs.TabFolder2;

/**
 * Shows the outcome of a data comparison: each pair of collections with its counts, the documents
 * that differ or are found on one side only, the two documents of the selected entry, and buttons
 * that sync the selected entries to the target or to the source. It follows the comparison, so a
 * new run shows up here. As a tab of its own it shows the run of a saved task.
 */
public class ComparisonResultsPanel extends BaseComposite {

    /**
     * Shell mode with indentation renders the documents as readable mongo-shell JSON in the two
     * text panes.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build();

    private final ComparisonResult comparison;
    private final ComparisonRunner runner = new ComparisonRunner();
    /**
     * Kept in a field so removeListener gets the same instance that addListener got. A fresh
     * this::showResults expression may create a different object, which the list would not find.
     */
    private final Runnable listener = this::showResults;
    private Connection3 source;
    private Connection3 target;
    /**
     * When true, the panel closes source and target when it is disposed or when they are replaced.
     */
    private boolean ownsConnections;
    /**
     * Holds one DiffResult per outcome of the last run; showResults rebuilds it and diffResultOf
     * looks up each pair in it.
     */
    private final List<DiffResult> diffResults = new ArrayList<>();

    private Label statusLabel;
    TableViewer pairViewer;
    TableViewer entryViewer;
    Text sourceText;
    Text targetText;
    Button syncToTargetButton;
    Button syncToSourceButton;

    public ComparisonResultsPanel(Composite parent, ComparisonResult comparison) {
        super(parent, SWT.NONE);
        this.comparison = comparison;
        setLayout(LayoutBuilder.fillDefaults().numColumns(1).create());
        createContents();
        // showResults runs on each setResults of the comparison. The dispose listener below
        // detaches it so the comparison stops calling a disposed panel.
        comparison.addListener(listener);
        addDisposeListener(e -> {
            comparison.removeListener(listener);
            if (ownsConnections) {
                closeConnections();
            }
        });
        // Fills the tables at once, so a comparison that already has outcomes shows them without a
        // new run.
        showResults();
    }

    /**
     * Opens a tab in the main window that shows the comparison, run with the given connections;
     * the tab closes them when it closes.
     */
    public static ComparisonResultsPanel open(String title, ComparisonResult comparison, Connection3 source, Connection3 target) {
        FolderComposite folders = AppContext.getInstance().getFolderComposite();
        TabFolder2 folder = folders.getTabFolder();
        ClosableTabItem item = folders.createTabItem(folder, SWT.NONE, true);
        item.setText(title);
        ComparisonResultsPanel panel = new ComparisonResultsPanel(folder, comparison);
        // The panel takes over the run's connections, and they are closed when the panel is
        // disposed.
        panel.setConnections(source, target, true);
        // Called after the constructor's showResults so that "Comparing..." replaces its status
        // text until the run ends and setResults fires.
        panel.showRunning();
        item.setControl(panel);
        folders.selectTab(item);
        return panel;
    }

    /** The connections that the entries are read from and synced with. */
    public void setConnections(Connection3 source, Connection3 target, boolean owned) {
        // Owned connections are closed only when a different one replaces them, so passing the
        // same pair again keeps them open. The new owned flag applies to whatever is set.
        if (ownsConnections && (source != this.source || target != this.target)) {
            closeConnections();
        }
        this.source = source;
        this.target = target;
        this.ownsConnections = owned;
    }

    private void closeConnections() {
        if (source != null) {
            source.close();
        }
        // A single connection used for both sides is closed only once.
        if (target != null && target != source) {
            target.close();
        }
    }

    private void createContents() {
        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(5, 5).create());

        // The vertical sash holds three parts from top to bottom: the pair table, the entry table
        // with its buttons, and the two document panes side by side, weighted 2:3:3.
        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        pairViewer = new TableViewer(sash, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        pairViewer.getTable().setHeaderVisible(true);
        pairViewer.setContentProvider(ArrayContentProvider.getInstance());
        addColumn(pairViewer, "Source", 220, pair -> ((ComparisonConfig) pair).getSource().toString());
        addColumn(pairViewer, "Target", 220, pair -> ((ComparisonConfig) pair).getTarget().toString());
        addColumn(pairViewer, "Result", 360, pair -> {
            DiffResult diff = diffResultOf((ComparisonConfig) pair);
            return diff == null ? "" : diff.getComparison().getSummary();
        });
        // Changing the pair refills the entry table and, through showEntries, the document panes.
        pairViewer.addSelectionChangedListener(e -> showEntries());

        Composite entries = new Composite(sash, SWT.NONE);
        entries.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());
        // MULTI selection lets one sync act on many entries, while the document panes show only
        // the first selected entry.
        entryViewer = new TableViewer(entries, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        entryViewer.getTable().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        entryViewer.getTable().setHeaderVisible(true);
        entryViewer.setContentProvider(ArrayContentProvider.getInstance());
        addColumn(entryViewer, "Difference", 120, entry -> label((DiffEntry) entry));
        // The side columns stay blank for entries that have no document on that side.
        addColumn(entryViewer, "Source", 300, entry -> ((DiffEntry) entry).getSourceValue() == null ? "" : ((DiffEntry) entry).sourceKey());
        addColumn(entryViewer, "Target", 300, entry -> ((DiffEntry) entry).getTargetValue() == null ? "" : ((DiffEntry) entry).targetKey());
        entryViewer.addSelectionChangedListener(e -> showDocuments());

        Composite buttons = new Composite(entries, SWT.NONE);
        buttons.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.TOP).create());
        buttons.setLayout(LayoutBuilder.fillDefaults().numColumns(1).create());
        syncToTargetButton = new Button(buttons, SWT.PUSH);
        syncToTargetButton.setText("Sync to Target");
        syncToTargetButton.setToolTipText("Make the target documents of the selected entries like their source documents");
        syncToTargetButton.setLayoutData(GridDataBuilder.fillDefaults().create());
        syncToTargetButton.addListener(SWT.Selection, e -> sync(true));
        syncToSourceButton = new Button(buttons, SWT.PUSH);
        syncToSourceButton.setText("Sync to Source");
        syncToSourceButton.setToolTipText("Make the source documents of the selected entries like their target documents");
        syncToSourceButton.setLayoutData(GridDataBuilder.fillDefaults().create());
        syncToSourceButton.addListener(SWT.Selection, e -> sync(false));

        SashForm documents = new SashForm(sash, SWT.HORIZONTAL);
        sourceText = new Text(documents, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        targetText = new Text(documents, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        sash.setWeights(new int[] {2, 3, 3});
        // Both buttons start disabled, since no entry is selected and no connections are set yet.
        updateButtons();
    }

    private static void addColumn(TableViewer viewer, String title, int width, java.util.function.Function<Object, String> text) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply(element);
            }
        });
    }

    private static String label(DiffEntry entry) {
        // Every type other than DIFFERING and SOURCE_ONLY is labeled "Target only".
        switch (entry.getDiffType()) {
            case DIFFERING:
                return "Differing";
            case SOURCE_ONLY:
                return "Source only";
            default:
                return "Target only";
        }
    }

    /** Tells that a comparison is running. */
    public void showRunning() {
        statusLabel.setText("Comparing...");
    }

    /** Shows the pairs of the comparison with the outcome of the last run. */
    public void showResults() {
        // Widgets of a disposed panel cannot be used, so a late call does nothing.
        if (isDisposed()) {
            return;
        }
        // Each outcome gets a fresh DiffResult, whose compute() runs here on the calling thread.
        diffResults.clear();
        for (t3.compare.core.ComparisonResult result : comparison.getResults()) {
            DiffResult diff = new DiffResult(result);
            diff.compute();
            diffResults.add(diff);
        }
        // The status covers three cases: no pairs, pairs without outcomes, or the number of
        // compared pairs.
        if (comparison.getResults().isEmpty()) {
            statusLabel.setText(comparison.getComparisonConfigs().isEmpty() ? "Add pairs of collections to compare." : "Not compared yet.");
        } else {
            statusLabel.setText("Compared " + comparison.getResults().size() + " pair(s) of collections.");
        }
        // The selected pair is read before setInput so it can be selected again after the table is
        // refilled. Without a selection, the first pair is taken, as after the first run.
        Object selected = pairViewer.getStructuredSelection().getFirstElement();
        pairViewer.setInput(comparison.getComparisonConfigs());
        if (selected == null && !comparison.getComparisonConfigs().isEmpty()) {
            selected = comparison.getComparisonConfigs().get(0);
        }
        if (selected != null) {
            pairViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(selected));
        }
        showEntries();
        layout(true, true);
    }

    /**
     * Matches by identity against the config each outcome was made for. A pair not compared yet
     * gives null, which leaves its Result cell blank.
     */
    private DiffResult diffResultOf(ComparisonConfig pair) {
        for (DiffResult diff : diffResults) {
            if (diff.getComparison().getConfig() == pair) {
                return diff;
            }
        }
        return null;
    }

    /** The differences of the selected pair, or null before it is compared. */
    public DiffResult getSelectedDiffResult() {
        Object pair = pairViewer.getStructuredSelection().getFirstElement();
        return pair == null ? null : diffResultOf((ComparisonConfig) pair);
    }

    private void showEntries() {
        DiffResult diff = getSelectedDiffResult();
        // A pair without an outcome shows an empty entry table.
        entryViewer.setInput(diff == null ? new ArrayList<>() : diff.getSortedEntries());
        showDocuments();
    }

    private void showDocuments() {
        // Only the first selected entry is shown, and both documents are read from the databases
        // again on each selection change.
        DiffEntry entry = (DiffEntry) entryViewer.getStructuredSelection().getFirstElement();
        sourceText.setText(entry == null ? "" : documentText(source, entry, true));
        targetText.setText(entry == null ? "" : documentText(target, entry, false));
        updateButtons();
    }

    private String documentText(Connection3 connection, DiffEntry entry, boolean sourceSide) {
        Object id = sourceSide ? entry.getSourceValue() : entry.getTargetValue();
        // The pane is empty when the entry has no document on this side or no connection is set.
        if (id == null || connection == null) {
            return "";
        }
        try {
            Document document = runner.findDocument(connection, sourceSide ? entry.getSourceNamespace() : entry.getTargetNamespace(), id);
            // A null result means the document was deleted after the comparison. Read errors are
            // shown in the pane rather than in a dialog.
            return document == null ? "(no longer exists)" : document.toJson(JSON);
        } catch (Exception e) {
            Logger.error(e, "Cannot read the document {0}", id);
            return "Cannot read the document: " + e.getMessage();
        }
    }

    private void updateButtons() {
        // Syncing needs at least one selected entry and both connections, since every sync reads
        // one side and writes the other.
        boolean selected = !entryViewer.getStructuredSelection().isEmpty() && source != null && target != null;
        syncToTargetButton.setEnabled(selected);
        syncToSourceButton.setEnabled(selected);
    }

    /**
     * Syncs the selected entries after the user confirms; the entries synced leave the list.
     */
    void sync(boolean toTarget) {
        DiffResult diff = getSelectedDiffResult();
        IStructuredSelection selection = entryViewer.getStructuredSelection();
        // Nothing happens before the pair is compared or when no entry is selected.
        if (diff == null || selection.isEmpty()) {
            return;
        }
        String side = toTarget ? "target" : "source";
        // The count in the message is the number of selected entries; each may insert, replace or
        // delete one document.
        if (!DialogUtils.confirm(getShell(), "Sync Documents", selection.size() + " document(s) of the " + side
                + " will be inserted, replaced or deleted to make them like the other side.\n\nDo you want to continue?", "Sync")) {
            return;
        }
        List<String> errors = new ArrayList<>();
        // Each entry is synced on its own: a failure is logged and collected, and the remaining
        // entries still run.
        for (Object element : selection.toList()) {
            DiffEntry entry = (DiffEntry) element;
            try {
                runner.sync(source, target, entry, toTarget);
                // A synced entry is removed from whichever of the three lists holds it, so it
                // leaves the table on the refresh below; failed entries stay listed.
                diff.getDiffering().remove(entry);
                diff.getSourceOnly().remove(entry);
                diff.getTargetOnly().remove(entry);
            } catch (RuntimeException e) {
                Logger.error(e, "Sync failed");
                errors.add(e.getMessage());
            }
        }
        showEntries();
        // All failures are reported together in one dialog after the refresh.
        if (!errors.isEmpty()) {
            DialogUtils.showError(getShell(), "Sync Failed", String.join("\n", errors));
        }
    }
}
