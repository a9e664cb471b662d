package t3.utils.collectionview;

import java.util.List;

/**
 * Listener for callbacks from query.
 *
 */
public interface QueryListener {
    /**
     * Executed when query changes.
     */
    default void onQueryChanged() {
    }

    /**
     * Executed when value changes.
     */
    default void onValueChanged() {
    }

    /**
     * Executed when value is ready (context is closing).
     */
    default void onValueReady(final Object value) {
    }

    /**
     * Executed when documents collection changes (show results).
     */
    default void onResultsChanged(final List result) {
    }

    /**
     * Executed when query context closing.
     */
    default void onClosed() {
    }
}
