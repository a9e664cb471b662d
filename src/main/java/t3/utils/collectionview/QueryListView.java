package t3.utils.collectionview;

import java.util.List;

/**
 * A list viewer that makes items from a model available to visitors,
 * supports selection, and filtering based on a query string.
 *
 */
public interface QueryListView {

    /**
     * @return dialog title, generally displayed in a dialog's header bar
     */
    String getDialogTitle();

    /**
     * @param item bookmark or other item to be rendered as a one-line
     *          string in the results list
     * @return a string representation of the given item
     */
    String getItemText(Object item);

    /**
     * Issues results to visitors after a search operation has completed.
     *
     * @param results the results of the search operation
     */
    void showResults(List results);

    /**
     * Refreshes the view.
     */
    void refresh();

    /**
     * @param item a bookmark instance or other valid item from the search list
     * @return the detail text of the given item
     */
    String getDetailText(Object item);

    /**
     * Registers a view observer.
     *
     * @param listener client observer object to be informed of model state changes
     */
    void addListener(QueryViewListener listener);

    /**
     * @return the current search criteria
     */
    String getQueryString();

    /**
     * Updates the search criteria.
     *
     * @param text the new search string
     */
    void setQueryString(String text);

    /**
     * Updates the selected item.
     *
     * @param item the selected item
     */
    void select(Object item);

    /**
     * @return the selected item, if any, or null if no selection is present
     */
    Object getSelected();
}
