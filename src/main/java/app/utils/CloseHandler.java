package app.utils;

/**
 * A tab that is asked before it closes; it may keep itself open, for example to save changes.
 */
public interface CloseHandler {

	/** Whether the tab may close now. */
	boolean canClose();
}
