package t3.utils.gui;

import app.utils.QueryResultModel;

/**
 * A query tab: it runs its query and shows its result, toggles its query builder, and moves the
 * keyboard focus between its areas.
 */
public interface TabNavigator {

	void runQuery(int skip, int limit);

	void setResult(QueryResultModel result, boolean preserveSkip);

	void toggleQueryBuilder();

	void activate();

	void resetTraversal();

	boolean traverseNext();

	boolean traversePrevious();
}
