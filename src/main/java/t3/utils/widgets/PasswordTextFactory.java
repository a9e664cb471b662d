/*
 * Creates a bordered single-line Text whose typed characters are shown as an echo character chosen
 * per platform.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import app.utils.Platform;

final class PasswordTextFactory extends ControlFactory {
	public Text createPasswordText(Composite parent) {
		// c is an int so both branches can assign it; the later cast narrows it to a char, and
		// 9679 fits in that range.
		int c;
		if (Platform.isMac() || Platform.isWindows()) {
			c = 9679;
		} else {
			// other platforms
			c = '*';
		}
		var text = new Text(parent, SWT.BORDER);
		text.setEchoChar((char) c);
		return text;
	}

	@Override
	public Widget createWidget(Composite parent) {
		return createPasswordText(parent);
	}
}
