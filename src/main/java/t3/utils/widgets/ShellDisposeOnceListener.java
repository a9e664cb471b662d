/*
 * Saves a shell's state under its group name the first time the shell is disposed, then hands the
 * group name to an optional consumer.
 */
package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;

final class ShellDisposeOnceListener implements DisposeListener {
	/**
	 * Mutable one-element array; any listener sharing it, such as a close listener, is also kept
	 * from saving a second time.
	 */
	final boolean[] firedFlag;

	final Shell shell;

	final String shellGroup;

	final Consumer consumer;

	ShellDisposeOnceListener(boolean[] firedFlag, Shell shell2,
			String shellGroup, Consumer consumer) {
		this.firedFlag = firedFlag;
		this.shell = shell2;
		this.shellGroup = shellGroup;
		this.consumer = consumer;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		if (firedFlag[0])
			return;
		// Saving comes before the flag is set, so a failed save leaves the flag false.
		TabFolderUtils.saveShellState(shell, shellGroup);
		firedFlag[0] = true;
		if (consumer != null) {
			consumer.accept(shellGroup);
		}
	}
}
