/*
 * Progress contract for a background task whose defaults report not started, not done and zero
 * counts, and ignore cancel.
 */
package app.utils.docsview;

public interface TrackedTask {
	default boolean hasStarted() {
        return false;
    }
	
    default boolean isDone() {
        return false;
    }
    default void cancel() {
    }
    default long getDoneCount() {
        return 0;
    }
    default long getTotalCount() {
        return 0;
    }
}
