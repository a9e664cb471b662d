/*
 * On a mouse press, the owner first handles the click and is then marked dirty, so the dirty state
 * reflects the click's effect.
 */
package t3.utils.export.restore;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseDownHandler extends MouseAdapter {

	final CountLabelProvider owner;


	MouseDownHandler(CountLabelProvider owner) {
		this.owner = owner;
	}


	public void mouseDown(MouseEvent e) {

		owner.handleClick();
		owner.markDirty();

	}

}
