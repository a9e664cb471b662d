/*
 * Runs posted tasks one at a time on the SWT display thread, taking them from a queue on a
 * background thread named StateInitializer. The loop ends on interrupt, on a disposed app context,
 * on an SWT error, or after any task throws.
 */
package t3.utils.state;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWTException;
import org.pmw.tinylog.Logger;

import t3.dataman.ui.AppContext;
import app.utils.NamedThread;

public class UiDispatcher {

	public static UiDispatcher INSTANCE = new UiDispatcher();

	private NamedThread thread;
	private BlockingQueue queue = new LinkedBlockingQueue();

	private UiDispatcher() {
	}

	public void start() {
		thread = new NamedThread(this::execute, "StateInitializer");
		thread.start();
	}

	public void post(Runnable runnable) {
		queue.add(runnable);
	}

	private void execute() {
		while (!Thread.currentThread().isInterrupted()) {
			Runnable runnable;

			try {
				// Polls with a 30-second timeout; a null result on timeout just starts the next
				// pass, which rechecks the interrupt flag.
				runnable = (Runnable)queue.poll(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				break;
			}

			if (runnable != null) {
				AtomicBoolean failed = new AtomicBoolean(false);

				try {
					AppContext context = AppContext.getInstance();
					
					if (context.isDisposed()) {
						break;
					} else {
						context.getShell().getDisplay().syncExec(() -> { try {
							runnable.run();
						} catch (Exception e) {
							Logger.error(e);
							failed.set(true);
						}});
					}
				} catch (SWTException e) {
					Logger.error(e);
					break;
				}

				if (failed.get()) {
					break;
				}
			}
		}
	}

	public void stop() {
		thread.interrupt();
		// An empty task is queued after the interrupt, then join waits at most 3 seconds; an
		// interrupt during that wait is ignored.
		queue.add((Runnable)() -> {});

		try {
			thread.join(3000);
		} catch (InterruptedException e) {
		}
	}

}
