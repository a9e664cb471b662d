/*
 * Creates a bordered, multi-line Text that wraps its lines and scrolls vertically. createWidget
 * exposes it to callers that only know the base factory.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

final class MultiLineTextFactory extends ControlFactory {
	public Text createMultiLineText(Composite parent) {
		return new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
	}

	@Override
	public Widget createWidget(Composite parent) {
		return createMultiLineText(parent);
	}
}
