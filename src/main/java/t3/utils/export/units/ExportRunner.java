/*
 * Runs export units one after the other and reports each step to an output tab and the log. start
 * builds the tab on the user interface thread, then runAll works through the units on a background
 * thread. For each unit, run either launches mongodump or gets one named cursor per source
 * collection. It streams each cursor's rows through the unit's exporter to a target, summing the
 * counts. The skipped field is shared across calls: it is reset per unit and grown by the
 * exporter's skip callbacks during writing and flushing.
 */
package t3.utils.export.units;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import com.mongodb.DBObject;

import app.utils.NamedThread;
import app.utils.docsview.MessageType;
import t3.dataman.ui.AppContext;
import t3.utils.collectionexport.DocumentExporter;
import t3.utils.collectionexport.DocumentExporterToCollection;
import t3.utils.collectionexport.ExportJobFactory;
import t3.utils.connman.CollectionCopier;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionManager2;
import t3.utils.console.OutputTab;
import t3.utils.data.reader.cursor.ConnectionSchemaSource;
import t3.utils.data.reader.cursor.ResultCursor;
import t3.utils.data.reader.cursor.ResultRows;
import t3.utils.document.Document2;
import t3.utils.export.ContainerSource;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.NonSaveableSource;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.tools.dump.DumpProcess;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.FolderComposite;
import t3.utils.widgets.tabs.TabFolder2;

/**
 * Runs export units one after the other on a background thread and reports on an output tab: the
 * documents of each source go through the unit's exporter to its file, folder, clipboard or
 * collection; a mongodump unit runs mongodump.
 */
public class ExportRunner {

    private static final int OUTPUT_BUFFER_SIZE = 256 * 1024;
    /**
     * A progress update is sent every 1000 documents, not on every row.
     */
    private static final int PROGRESS_STEP = 1000;

    private final boolean disableCursorTimeout;
    private final boolean simplifiedProgress;
    private final String invalidCharReplacement;
    private final OutputTab tab;
    /**
     * Counts documents the exporter reported as skipped for the current unit only; run resets it
     * to 0 and runAll prints it after the unit finishes.
     */
    private long skipped;

    public ExportRunner(boolean disableCursorTimeout, boolean simplifiedProgress, String invalidCharReplacement, OutputTab tab) {
        this.disableCursorTimeout = disableCursorTimeout;
        this.simplifiedProgress = simplifiedProgress;
        // A null replacement becomes the empty string before it reaches getSources of a saved
        // source.
        this.invalidCharReplacement = invalidCharReplacement == null ? "" : invalidCharReplacement;
        this.tab = tab;
    }

    /**
     * Opens an output tab in the main window (on the user interface thread, as a scheduled task may
     * start from another one) and runs the units there in the background.
     */
    public static void start(boolean disableCursorTimeout, boolean simplifiedProgress, String invalidCharReplacement, List<ExportUnit> units) {
        // The one-element array lets the lambda hand the tab back; syncExec blocks until the
        // lambda has run, so tab[0] is set before the runner is built.
        OutputTab[] tab = new OutputTab[1];
        Display.getDefault().syncExec(() -> {
            FolderComposite folders = AppContext.getInstance().getFolderComposite();
            TabFolder2 folder = folders.getTabFolder();
            ClosableTabItem item = folders.createTabItem(folder, SWT.NONE, true);
            tab[0] = new OutputTab(folder, OUTPUT_BUFFER_SIZE);
            item.setText("Export");
            item.setControl(tab[0]);
            folders.selectTab(item);
            tab[0].setTitle("Export of " + units.size() + (units.size() == 1 ? " unit" : " units"));
        });
        ExportRunner runner = new ExportRunner(disableCursorTimeout, simplifiedProgress, invalidCharReplacement, tab[0]);
        // The failure count returned by runAll is dropped here; the tab's status line shows it
        // instead.
        new NamedThread(() -> runner.runAll(units), "Export").start();
    }

    /**
     * Runs every valid unit; a failed unit is reported and the next one runs.
     *
     * @return the number of units that failed
     */
    public int runAll(List<ExportUnit> units) {
        int failed = 0;
        int number = 0;
        for (ExportUnit unit : units) {
            number++;
            // Disabled units still advance the number, so unit numbers match their positions in
            // the list.
            if (unit.isInvalid()) {
                output("Export unit #" + number + " is disabled and was skipped");
                continue;
            }
            output("Export unit #" + number + ": " + unit.getSource().getSourceString() + " \u2192 "
                    + (unit.getTarget() == null ? "?" : unit.getTarget().getSummary()));
            try {
                long count = run(unit);
                output("Export unit #" + number + " done: " + count + (count == 1 ? " document" : " documents")
                        + (skipped > 0 ? " (" + skipped + " skipped)" : ""));
            } catch (Throwable e) {
                failed++;
                Logger.error(e, "Export unit #{} failed", number);
                output("Export unit #" + number + " failed: " + e.getMessage());
            }
        }
        // With 2 failures among 5 units the status reads "2 of 5 failed"; disabled units count in
        // the total but not as failures.
        String status = failed == 0 ? "Done" : failed + " of " + units.size() + " failed";
        if (tab != null) {
            tab.setStatus(status);
            if (failed == 0) {
                tab.markDone();
            }
        }
        return failed;
    }

    /**
     * Runs one unit to its end.
     *
     * @return the number of documents written
     */
    public long run(ExportUnit unit) throws Exception {
        skipped = 0;
        if (unit instanceof MongoDumpExportUnit) {
            // A mongodump unit's executor is cast to an ExportJobFactory; its documents are not
            // counted, so the unit reports 0.
            DumpProcess dump = ((ExportJobFactory) unit.createExecutor(unit.getTarget())).createExport(tab);
            if (!dump.run()) {
                throw new IllegalStateException(dump.getError());
            }
            return 0;
        }
        if (unit.getTarget() == null) {
            throw new IllegalStateException("The unit has no target");
        }
        long count = 0;
        // A source may give several named cursors, one per collection; each gets its own target
        // and the counts are summed.
        for (Pair<String, ResultCursor> named : cursorsOf(unit.getSource())) {
            count += export(unit, targetFor(unit, named.getFirst()), named.getSecond());
        }
        return count;
    }

    private List<Pair<String, ResultCursor>> cursorsOf(ExportSource source) throws Exception {
        if (source instanceof SerializableExportSource) {
            SerializableExportSource saved = (SerializableExportSource) source;
            CollectionCopier copier = new CollectionCopier(ConnectionManager2.getInstance(), saved.getConnection());
            return saved.getSources(copier, false, true, invalidCharReplacement);
        }
        // A source that is not saved gives a single cursor with an empty name, so targetFor keeps
        // the unit's own target.
        return Collections.singletonList(new Pair<>("", ((NonSaveableSource) source).createPreviewSchema()));
    }

    /**
     * The unit's own target for a single source; for each collection of a source with several, a
     * file named after it in the unit's target folder.
     */
    private ExportTarget targetFor(ExportUnit unit, String name) {
        // The unit's target is kept for an unnamed cursor, a collection target, or file output.
        // Otherwise, the name "orders" in folder F becomes F/orders plus the unit's file
        // extension.
        if (name.isEmpty() || unit.getTarget().isCollection() || unit.usesFileOutput()) {
            return unit.getTarget();
        }
        Path folder = ((ContainerSource) unit.getTarget().getContainer()).getPath();
        return new ExportTarget(ContainerSource.of(folder.resolve(name + unit.getFileExtension())));
    }

    private long export(ExportUnit unit, ExportTarget target, ResultCursor cursor) throws Exception {
        // The cursor timeout setting is applied before the cursor is opened.
        if (cursor instanceof ConnectionSchemaSource) {
            ((ConnectionSchemaSource) cursor).setNoCursorTimeout(disableCursorTimeout);
        }
        String where = target.getSummary();
        // A total of -1 means unknown; progress then shows no bar and no "/ total".
        long total = -1;
        DocumentExporter exporter = unit.createExecutor(target);
        long count = 0;
        // The exporter is opened before the cursor. The nested finally blocks close the cursor
        // first and then the exporter, even when writing fails.
        exporter.open();
        try {
            cursor.open();
            try {
                // Counting the query's size costs an extra request, so it is skipped for
                // simplified progress; countOf gives -1 if the count throws.
                if (!simplifiedProgress && cursor instanceof ConnectionSchemaSource) {
                    total = countOf((ConnectionSchemaSource) cursor);
                }
                ResultRows rows = cursor.getRows();
                while (rows.hasNext()) {
                    Pair<Document2, DBObject> row = rows.next();
                    exporter.writeDocument(row.getFirst(), row.getSecond(), n -> skipped += n);
                    count++;
                    // With PROGRESS_STEP at 1000, updates come at 1000, 2000, 3000 documents and
                    // so on.
                    if (count % PROGRESS_STEP == 0) {
                        progress(where, count, total);
                    }
                }
                // Flushing may write buffered documents, and it can report more skips through the
                // same callback.
                exporter.flush(n -> skipped += n);
                // Indexes are copied only when a collection source goes to a collection exporter,
                // and only after every document is flushed.
                if (exporter instanceof DocumentExporterToCollection && unit.getSource() instanceof CollectionSource) {
                    copyIndexes((DocumentExporterToCollection) exporter, (CollectionSource) unit.getSource());
                }
            } finally {
                cursor.close();
            }
        } finally {
            exporter.close();
        }
        // If the total is unknown, the count stands in as the total, so 2500 documents end as
        // "2500 / 2500" with a full bar.
        progress(where, count, total < 0 ? count : total);
        return count;
    }

    /**
     * A copy of a whole collection also gets the indexes of its source.
     */
    private void copyIndexes(DocumentExporterToCollection exporter, CollectionSource source) throws Exception {
        CollectionCopier copier = new CollectionCopier(ConnectionManager2.getInstance(), source.getConnection());
        Connection3 connection = copier.getConnection();
        try {
            exporter.copyIndexes(connection.getMongoClient(), source.getDatabaseName(), source.getCollectionName());
        } finally {
            // Detaching in finally releases the source connection even if copying the indexes
            // fails.
            copier.detach();
        }
    }

    private static long countOf(ConnectionSchemaSource cursor) {
        try {
            // Any runtime error while counting becomes -1, the unknown total, so the export itself
            // is not stopped.
            return cursor.getQuery().getSize();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private void progress(String where, long count, long total) {
        // A runner built directly with a null tab reports only to the log.
        if (tab == null) {
            return;
        }
        // A total of 0 or less leaves the progress bar untouched and drops the "/ total" part of
        // the status.
        if (total > 0) {
            tab.updateProgress(count, total);
        }
        tab.setStatus(where + ": " + count + (total > 0 ? " / " + total : "") + " documents");
    }

    private void output(String line) {
        Logger.info(line);
        if (tab != null) {
            tab.appendOutput(line, MessageType.NORMAL);
        }
    }
}
