package app.utils;

/**
 * Shown an error that stopped a job from being made or run, e.g. a query text that does not
 * parse.
 */
@FunctionalInterface
public interface ErrorHandler {
	void handleError(String title, Exception error);
}
