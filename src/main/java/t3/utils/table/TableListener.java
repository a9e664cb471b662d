package t3.utils.table;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Hears what happens in a table: keys, clicks, selection changes; and fills its context menu
 * each time it opens. Implementations override what they need.
 */
public interface TableListener {

	default void keyPressed(KeyEvent e) {
	}

	default void onMouseDown(MouseEvent e) {
	}

	default void mouseDoubleClick(MouseEvent e) {
	}

	default void selectionChanged() {
	}

	default void populateMenu(Menu menu) {
	}
}
