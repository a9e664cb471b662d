package app.utils;

/**
 * A runnable whose work may throw any exception.
 */
@FunctionalInterface
public interface ThrowingRunnable {
	void run() throws Throwable;
}
