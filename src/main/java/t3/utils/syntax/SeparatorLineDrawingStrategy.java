package t3.utils.syntax;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;

/**
 * Draws a separator annotation as a horizontal line across the editor above the annotated line
 * (between the documents of the JSON view).
 */
public class SeparatorLineDrawingStrategy implements AnnotationPainter.IDrawingStrategy {

	public static final RGB DEFAULT_COLOR = new RGB(200, 200, 200);

	@Override
	public void draw(Annotation annotation, GC gc, StyledText textWidget, int offset, int length, Color color) {
		if (offset < 0 || offset > textWidget.getCharCount()) {
			return;
		}
		int line = textWidget.getLineAtOffset(offset);
		int y = textWidget.getLinePixel(line);
		if (gc != null) {
			Color old = gc.getForeground();
			gc.setForeground(color);
			int width = Math.max(textWidget.getClientArea().width, 1);
			gc.drawLine(0, y, width, y);
			gc.setForeground(old);
		} else {
			textWidget.redraw(0, Math.max(0, y - 1), textWidget.getClientArea().width, 3, true);
		}
	}
}
