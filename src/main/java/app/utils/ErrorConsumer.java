package app.utils;

/**
 * Receives the outcome of an operation: its subject, its result and the error, if any.
 */
@FunctionalInterface
public interface ErrorConsumer<A, B, E> {
	void accept(A subject, B result, E error);
}
