package t3.utils.swt;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

import t3.utils.widgets.TabFolderUtils;

/**
 * Runs code later on the UI thread; when the owner is a widget, only while it is not disposed.
 */
public final class UiExecutor {

	private UiExecutor() {
	}

	public static void asyncExec(Object owner, Runnable runnable) {
		if (owner instanceof Widget) {
			TabFolderUtils.asyncExec((Widget) owner, runnable);
		} else {
			Display.getDefault().asyncExec(runnable);
		}
	}
}
