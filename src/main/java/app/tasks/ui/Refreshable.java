/*
 * A one-method callback contract: refresh takes no arguments and returns nothing.
 */
package app.tasks.ui;

public interface Refreshable {
    void refresh();
}
