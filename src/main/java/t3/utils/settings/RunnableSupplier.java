package t3.utils.settings;

import app.utils.ThrowingRunnable;
import app.utils.ThrowingSupplier;

/**
 * Runs a runnable as a supplier that gives null.
 */
final class RunnableSupplier implements ThrowingSupplier<Object> {
	final PropertyStore store;
	final ThrowingRunnable runnable;

	RunnableSupplier(PropertyStore store, ThrowingRunnable runnable) {
		this.store = store;
		this.runnable = runnable;
	}

	@Override
	public Object get() throws Throwable {
		runnable.run();
		return null;
	}
}
