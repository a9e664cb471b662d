package t3.utils.typescript;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import app.utils.NamedThread;

/**
 * The background engine for TypeScript work, started and stopped with the application. It owns
 * one worker thread; start and shutdown report their outcome to a callback. Nothing in the
 * application hands it work yet.
 */
public final class TypeScriptEngine {
	private static final TypeScriptEngine INSTANCE = new TypeScriptEngine();

	private ExecutorService worker;
	private volatile Throwable lastError;

	private TypeScriptEngine() {
	}

	public static TypeScriptEngine getInstance() {
		return INSTANCE;
	}

	public Throwable getLastError() {
		return lastError;
	}

	private synchronized boolean isRunning() {
		return worker != null && !worker.isShutdown();
	}

	/**
	 * Starts the worker thread; the callback hears on that thread whether it runs.
	 */
	public synchronized void start(Consumer<Boolean> callback) {
		if (isRunning()) {
			callback.accept(true);
			return;
		}
		try {
			worker = Executors.newSingleThreadExecutor(NamedThread.factory("TypeScriptEngine"));
			worker.submit(() -> callback.accept(true));
		} catch (RuntimeException e) {
			lastError = e;
			worker = null;
			callback.accept(false);
		}
	}

	/**
	 * Lets pending work finish (for up to five seconds), stops the thread and tells the callback
	 * whether it stopped in time.
	 */
	public void shutdown(Consumer<Boolean> callback) {
		ExecutorService stopping;
		synchronized (this) {
			stopping = worker;
			worker = null;
		}
		if (stopping == null) {
			callback.accept(true);
			return;
		}
		stopping.shutdown();
		boolean stopped;
		try {
			stopped = stopping.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			lastError = e;
			stopped = false;
		}
		if (!stopped) {
			stopping.shutdownNow();
		}
		callback.accept(stopped);
	}
}
