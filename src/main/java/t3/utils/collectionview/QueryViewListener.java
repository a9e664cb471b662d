package t3.utils.collectionview;

import java.util.List;

/**
 * Listener for callbacks from query.
 *
 */
public interface QueryViewListener {
    /**
     * Executed when query changes.
     */
    default void onQueryChanged() {
    }

    /**
     * Executed when value changes.
     */
    default void onSelectionChanged() {
    }

    /**
     * Executed when value is ready (context is closing).
     */
    default void onItemChosen(final Object value) {
    }

    /**
     * Executed when documents collection changes (show results).
     */
    default void onResults(final List result) {
    }

    /**
     * Executed when query context closing.
     */
    default void onClose() {
    }
}
