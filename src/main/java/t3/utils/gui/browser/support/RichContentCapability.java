package t3.utils.gui.browser.support;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells whether rich (web) content can be shown: an embedded browser can be created on this
 * system.
 */
public final class RichContentCapability {

	private static Boolean available;

	private RichContentCapability() {
	}

	public static synchronized boolean isAvailable() {
		if (available == null) {
			Shell shell = new Shell(Display.getDefault());
			try {
				new Browser(shell, SWT.NONE);
				available = true;
			} catch (SWTError | LinkageError e) {
				available = false;
			} finally {
				shell.dispose();
			}
		}
		return available;
	}
}
