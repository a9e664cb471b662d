package t3.utils.input;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/**
 * A key listener that only handles key presses.
 */
public interface KeyPressHandler extends KeyListener {

	@Override
	void keyPressed(KeyEvent e);

	@Override
	default void keyReleased(KeyEvent e) {
	}
}
