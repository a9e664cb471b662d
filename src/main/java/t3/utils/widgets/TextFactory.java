/*
 * Creates a bordered single-line Text and exposes it through the base factory's createWidget.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

final class TextFactory extends ControlFactory {
	public Text createText(Composite parent) {
		return new Text(parent, SWT.BORDER);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return createText(parent);
	}
}
