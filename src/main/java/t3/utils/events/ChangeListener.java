package t3.utils.events;

/**
 * A listener that a documents panel keeps to tell of changes to its documents.
 */
public interface ChangeListener {
}
