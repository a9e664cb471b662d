package app.utils;

/**
 * An editor whose unsaved changes the user is asked about before it is closed or reloaded.
 */
public interface SavableEditor {

	/**
	 * Asks the user what to do with unsaved changes, if there are any.
	 *
	 * @return true to go on, false to cancel
	 */
	boolean confirmDiscard();
}
