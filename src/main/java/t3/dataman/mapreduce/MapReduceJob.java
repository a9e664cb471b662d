package t3.dataman.mapreduce;

import com.mongodb.DBObject;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Display;

import t3.utils.bson.DbObjectConverter;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.widgets.TabFolderUtils;

/**
 * One run of a map-reduce job (or of a preview) from the editor: the options it was run with, its
 * progress, times and counts, and the result tab that shows its documents.
 */
public class MapReduceJob {
    final MapReduceTab tab;
    final Map<String, Object> options;
    /**
     * The title of the result tab; it names the step shown for a preview.
     */
    final String title;

    volatile boolean running;
    volatile Instant started;
    volatile Instant finished;
    volatile long inputCount;
    volatile long emitCount;
    volatile long outputCount;

    private MapReduceResultView view;

    public MapReduceJob(MapReduceTab tab, Map<String, Object> options) {
        this(tab, options, "Map-Reduce: " + tab.getLabel());
    }

    public MapReduceJob(MapReduceTab tab, Map<String, Object> options, String title) {
        this.tab = tab;
        this.options = options;
        this.title = title;
    }

    /**
     * The time the job ran, or null while it has not finished.
     */
    Duration getDuration() {
        return started == null || finished == null ? null : Duration.between(started, finished);
    }

    /**
     * The job starts (on the UI thread): the result tab is opened, after the earlier ones are
     * closed unless the editor retains them.
     */
    public void start() {
        running = true;
        started = Instant.now();
        if (!tab.retainResults) {
            ClearResultsListener.clearResults(tab);
        }
        view = (MapReduceResultView) tab.createResultTab(title);
        view.job = this;
    }

    /**
     * The job has finished (on any thread), with its counts and the documents to show.
     */
    public void finish(DBObject counts, List<DBObject> documents) {
        if (counts != null) {
            inputCount = count(counts, "input");
            emitCount = count(counts, "emit");
            outputCount = count(counts, "output");
        }
        finished = Instant.now();
        running = false;
        Display display = tab.getDisplay();
        display.asyncExec(() -> {
            if (view.isDisposed()) {
                return;
            }
            List<Object> shown = new ArrayList<>();
            for (DBObject document : documents) {
                shown.add(DbObjectConverter.fromBson(document, ""));
            }
            view.setDocuments(shown);
        });
    }

    /**
     * The job has failed (on any thread): its result tab is closed and the error is shown.
     */
    public void fail(Throwable error) {
        finished = Instant.now();
        running = false;
        tab.getDisplay().asyncExec(() -> {
            if (tab.isDisposed()) {
                return;
            }
            if (!view.isDisposed()) {
                CTabItem item = TabFolderUtils.findTabItem(view);
                if (item != null) {
                    item.dispose();
                }
                view.dispose();
            }
            DialogUtils.openError(tab.getShell(), "Map-Reduce", "The map-reduce job failed", error);
        });
    }

    private static long count(DBObject counts, String name) {
        Object value = counts.get(name);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
