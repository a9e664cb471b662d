package app.utils;

/**
 * A view whose content can be reloaded on request.
 */
public interface Refreshable {
	void refresh();
}
