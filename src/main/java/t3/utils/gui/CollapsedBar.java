package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A thin bar standing for a collapsed pane: it shows the pane's title, turned by the given angle
 * (-90 for a bar standing upright), and is clicked to expand the pane again.
 */
public class CollapsedBar extends Canvas {

	private final String title;
	private final float angle;

	public CollapsedBar(Composite parent, String title, float angle) {
		super(parent, SWT.NONE);
		this.title = title == null ? "" : title;
		this.angle = angle;
		setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		addPaintListener(e -> {
			Rectangle area = getClientArea();
			Point extent = e.gc.textExtent(this.title);
			Transform transform = new Transform(getDisplay());
			try {
				transform.translate(area.width / 2f, area.height / 2f);
				transform.rotate(this.angle);
				e.gc.setTransform(transform);
				e.gc.drawText(this.title, -extent.x / 2, -extent.y / 2, true);
				e.gc.setTransform(null);
			} finally {
				transform.dispose();
			}
		});
	}
}
