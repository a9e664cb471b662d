package app.utils.docsview;

import java.util.HashMap;
import java.util.Map;

import t3.utils.docsview.tableview.TableSpec;

/**
 * The column states of the tables shown so far, by what they show (collection and level), so that
 * a table shown again gets back its widths and marks.
 */
public class TableStateCache {
	private final Map<String, DocsTableViewState> states = new HashMap<>();

	public DocsTableViewState getState(TableSpec spec) {
		return states.get(spec.getStateKey());
	}

	public void putState(TableSpec spec, DocsTableViewState state) {
		states.put(spec.getStateKey(), state);
	}
}
