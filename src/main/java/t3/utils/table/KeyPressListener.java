package t3.utils.table;

import org.eclipse.swt.events.KeyEvent;

/**
 * Hears of keys pressed in a table.
 */
@FunctionalInterface
public interface KeyPressListener {

	void keyPressed(KeyEvent e);
}
