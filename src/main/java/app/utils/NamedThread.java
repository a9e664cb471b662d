package app.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A daemon thread with a name, so that background work shows up recognisably in thread dumps and
 * logs and never keeps the application from exiting.
 */
public class NamedThread extends Thread {

	public NamedThread(Runnable target, String name) {
		super(target, name);
		setDaemon(true);
	}

	/** A thread factory whose threads are NamedThreads called name-1, name-2, ... */
	public static ThreadFactory factory(String name) {
		final AtomicInteger counter = new AtomicInteger();
		return runnable -> new NamedThread(runnable, name + "-" + counter.incrementAndGet());
	}
}
