/*
 * Drags a target control around by following mouse moves on a source control, using two shared
 * AtomicReference holders for the grab point and the starting location.
 */
package t3.utils.widgets;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

final class DragRelocateListener implements MouseMoveListener {
	final AtomicReference grabOffset;

	final Control sourceControl;

	final Control targetControl;

	final AtomicReference initialLocation;

	DragRelocateListener(AtomicReference grabOffset, Control dialogLabel,
			Control control, AtomicReference initialLocation) {
		this.grabOffset = grabOffset;
		this.sourceControl = dialogLabel;
		this.targetControl = control;
		this.initialLocation = initialLocation;
	}

	@Override
	public void mouseMove(MouseEvent e) {
		// A null grab offset means no drag is in progress, so moves are ignored until other code
		// fills it.
		if (grabOffset.get() == null)
			return;
		// Source-relative coordinates are turned into display coordinates so they match the
		// display-based offset and location.
		Point pointOnDisplay = sourceControl.toDisplay(e.x, e.y);

		// New position is the start location plus how far the pointer moved from the grab point;
		// e.g. start (100,50), grab (10,5), pointer (30,20) gives (120,65).
		targetControl.setLocation(
				((Point) initialLocation.get()).x
						- ((Point) grabOffset.get()).x + pointOnDisplay.x,
				((Point) initialLocation.get()).y
						- ((Point) grabOffset.get()).y + pointOnDisplay.y);
	}
}
