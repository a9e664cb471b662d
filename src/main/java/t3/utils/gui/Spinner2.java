/*
 * Draws a 270-degree arc that a display timer turns 30 degrees every 80 ms, a full turn in 12
 * frames, for as long as the running flag is set.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A busy indicator: a turning arc, drawn while it runs (start, stop).
 */
public class Spinner2 extends Canvas {

	private static final int FRAME_MILLIS = 80;

	private final int size;
	private boolean running;
	private int angle;
	private final Runnable tick = this::tick;

	Spinner2(Composite parent, int style, SpinnerStyle spinnerStyle) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.size = spinnerStyle.size;
		addPaintListener(e -> {
			if (!running) {
				return;
			}
			e.gc.setAntialias(SWT.ON);
			// Line width and inset scale with size, at least 2: size 16 gives 2 and a 12-pixel
			// arc, size 32 gives 4 and a 24-pixel arc.
			e.gc.setLineWidth(Math.max(2, size / 8));
			e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
			int inset = Math.max(2, size / 8);
			e.gc.drawArc(inset, inset, size - 2 * inset, size - 2 * inset, angle, 270);
		});
		addDisposeListener(e -> running = false);
		start();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(size, size);
	}

	/**
	 * Schedules a timer only when stopped, so repeated calls do not start extra frame chains.
	 */
	public void start() {
		if (!running) {
			running = true;
			getDisplay().timerExec(FRAME_MILLIS, tick);
		}
	}

	/**
	 * The pending tick sees the cleared flag and ends the chain; the redraw paints nothing, which
	 * hides the arc.
	 */
	public void stop() {
		running = false;
		if (!isDisposed()) {
			redraw();
		}
	}

	private void tick() {
		if (!running || isDisposed()) {
			return;
		}
		angle = (angle + 30) % 360;
		redraw();
		getDisplay().timerExec(FRAME_MILLIS, tick);
	}
}
