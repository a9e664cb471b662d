/*
 * Saves a shell's state under its group name the first time a close event arrives, then passes the
 * group name to an optional consumer.
 */
package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

final class ShellCloseOnceListener implements Listener {
	/**
	 * A one-element array so that any listener given the same array sees the flag once it is set.
	 */
	final boolean[] firedFlag;

	final Shell shell;

	final String shellGroup;

	final Consumer consumer;

	ShellCloseOnceListener(boolean[] firedFlag, Shell shell,
			String shellGroup, Consumer consumer) {
		this.firedFlag = firedFlag;
		this.shell = shell;
		this.shellGroup = shellGroup;
		this.consumer = consumer;
	}

	@Override
	public void handleEvent(Event evt) {
		if (firedFlag[0])
			return;
		// The flag is set only after saving; if saveShellState throws, a later event tries again.
		TabFolderUtils.saveShellState(shell, shellGroup);
		firedFlag[0] = true;
		// A null consumer means only the state is saved.
		if (consumer != null) {
			consumer.accept(shellGroup);
		}
	}
}
