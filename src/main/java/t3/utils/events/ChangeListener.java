package t3.utils.events;

import t3.utils.table.TableListener;

/**
 * A listener of a documents panel's table (selection changes, keys, clicks, context menu).
 */
public interface ChangeListener extends TableListener {
}
