package app.utils;

/**
 * A supplier whose computation may throw any exception.
 */
@FunctionalInterface
public interface ThrowingSupplier<T> {
	T get() throws Throwable;
}
