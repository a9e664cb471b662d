/*
 * Callback with no arguments, run when a watched text value changes.
 */
package t3.utils.gui;

@FunctionalInterface
public interface TextChangeListener {

	void textChanged();
}
