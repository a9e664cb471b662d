package t3.dataman.currentops;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

/**
 * The periodic refresh of the tab: runs on the timer thread and has the list read again on the UI
 * thread.
 */
class RefreshTimerTask extends TimerTask {
	final CurrentOperationsTab tab;
	private final Display display;

	RefreshTimerTask(CurrentOperationsTab tab) {
		this.tab = tab;
		this.display = tab.getDisplay();
	}

	@Override
	public void run() {
		if (display.isDisposed()) {
			cancel();
			return;
		}
		display.asyncExec(() -> {
			if (!tab.isDisposed()) {
				tab.refresh();
			}
		});
	}
}
