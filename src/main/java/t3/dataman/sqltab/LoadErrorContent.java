package t3.dataman.sqltab;

import t3.dataman.history.HistoryItem;
import t3.utils.collectionview.AbstractQueryListView;
import t3.utils.collectionview.QueryViewListener;
import t3.utils.concurrent.TaskExecutor;

/**
 * The search of the SQL query history, shown in the query preview dialog: the statements that hold
 * the search text, newest first; the chosen one is put into the SQL editor at the selection.
 */
class LoadErrorContent extends AbstractQueryListView {
	final TaskExecutor executor = new TaskExecutor();
	final SqlTab tab;

	LoadErrorContent(SqlTab tab, String initialQuery) {
		this.tab = tab;
		setQueryString(initialQuery);
		addListener(new QueryViewListener() {
			@Override
			public void onQueryChanged() {
				executor.submit(() -> showResults(SqlTab.appState.search(getQueryString())));
			}

			@Override
			public void onItemChosen(Object item) {
				tab.getDisplay().asyncExec(() -> {
					if (!tab.isDisposed()) {
						tab.sqlText.insert(item.toString());
						tab.sqlText.setFocus();
					}
				});
			}
		});
	}

	@Override
	public String getDialogTitle() {
		return "Search Query History:";
	}

	@Override
	public void refresh() {
		// The results come from the search run for each change of the query string.
	}

	/** The first line of the statement, for the list. */
	@Override
	public String getItemText(Object item) {
		String text = ((HistoryItem) item).toString();
		int index = text.indexOf('\n');
		return index > 0 ? text.substring(0, index) : text;
	}

	@Override
	public String getDetailText(Object item) {
		return ((HistoryItem) item).toString();
	}
}
