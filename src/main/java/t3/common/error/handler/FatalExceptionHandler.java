package t3.common.error.handler;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.ErrorFormatter;

/**
 * Handles exceptions nobody caught, on any thread: logs them and tells the user in an error
 * dialog on the UI thread. While one dialog is open, further exceptions are only logged. It is
 * created on the thread that runs the user interface.
 */
public class FatalExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Thread uiThread = Thread.currentThread();
	private volatile boolean showing;

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		handleException(thread, throwable);
	}

	public void handleException(Thread thread, Throwable throwable) {
		Logger.error(throwable, "Uncaught exception in thread {0}", thread == null ? "?" : thread.getName());
		Display display = Display.findDisplay(uiThread);
		if (display == null || display.isDisposed() || showing) {
			return;
		}
		Runnable show = () -> {
			if (showing || display.isDisposed()) {
				return;
			}
			showing = true;
			try {
				MessageDialog.openError(display.getActiveShell(), AppInfo.getName() + " - Unexpected Error",
						"An unexpected error occurred:\n\n" + ErrorFormatter.describe(throwable)
								+ "\n\nDetails were written to the log file.");
			} catch (RuntimeException e) {
				Logger.error(e, "Cannot show the error dialog");
			} finally {
				showing = false;
			}
		};
		if (display.getThread() == Thread.currentThread()) {
			show.run();
		} else {
			display.asyncExec(show);
		}
	}
}
