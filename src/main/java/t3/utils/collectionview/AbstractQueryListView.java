/*
 * Holds the query string and the selected value, and tells every registered listener when the
 * query, results, selection or open state change. Each notification is wrapped as a Runnable and
 * handed to the executor, which runs it on the calling thread unless a UI executor was set. The
 * public methods are synchronized, so notifications are handed over while holding this object's
 * lock.
 */
package t3.utils.collectionview;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Class representing query context.
 * Query consists of query string, list of results and selected value.
 *
 */
public abstract class AbstractQueryListView implements QueryListView {
    private String query;

    private Object value;

    // registered query listeners
    private Set listeners = new HashSet();

    /**
     * Runs each wrapped listener notification; it is never null after construction.
     */
    private Consumer executor;

    public AbstractQueryListView() {
        setUiExecutor(null);
    }

    /**
     * A null executor falls back to one that runs each task directly on the calling thread.
     */
    final synchronized void setUiExecutor(Consumer executor) {
        this.executor = executor;
        if (executor == null) {
            this.executor = (o) -> {
                ((Runnable) o).run();
            };
        }
    }

    @Override
    public final synchronized void addListener(QueryViewListener listener) {
        listeners.add(listener);
    }

    @Override
    public final synchronized String getQueryString() {
        return query;
    }

    @Override
    public final synchronized void showResults(List result) {
        executor.accept((Runnable) () -> {
            listeners.forEach((listener) -> {
                ((QueryViewListener) listener).onResults(result);
            });
        });
    }

    @Override
    public final synchronized void setQueryString(final String query) {
        this.query = query;
        // Listeners are notified even when the new string equals the old one.
        notifyQueryChanged();
    }

    /**
     * Searches again for the current query string.
     */
    public final void search() {
        // Re-sends onQueryChanged with the query string left as it is.
        notifyQueryChanged();
    }

    public final synchronized void notifyQueryChanged() {
        executor.accept((Runnable) () -> { listeners.forEach((listener) -> { ((QueryViewListener) listener).onQueryChanged(); });
        });
    }

    @Override
    public final synchronized void select(final Object value) {
        this.value = value;
        executor.accept((Runnable) () -> { listeners.forEach((listener) -> { ((QueryViewListener) listener).onSelectionChanged(); });
        });
    }

    @Override
    public final synchronized Object getSelected() {
        return value;
    }

    synchronized final void chooseSelected() {
        if (getSelected() != null) {
            // getSelected is read when the task runs, so a deferred executor sees the selection
            // current at that time.
            executor.accept((Runnable) () -> { listeners.forEach((listener) -> {
                ((QueryViewListener) listener).onItemChosen(getSelected()); }); });
        }
        // The closed event is sent whether or not anything was selected.
        close();
    }

    /**
     * Once this method is called, query listeners receive the closed event.
     *
     */
    public final synchronized void close() {
        executor.accept((Runnable) () -> { listeners.forEach((listener) -> { ((QueryViewListener) listener).onClose(); }); });
    }

}
