package t3.utils.labels;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * The parts of an element's label: text, image, font, colours and tooltip (null where it has
 * none).
 */
public interface LabelSource {

	String getText(Object element);

	Image getImage(Object element);

	Font getFont(Object element);

	Color getBackground(Object element);

	Color getForeground(Object element);

	String getToolTipText(Object element);
}
