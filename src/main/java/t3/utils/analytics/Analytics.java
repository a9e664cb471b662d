/*
 * Records usage events through one method per event. Each method passes an event name and its
 * arguments to log, which writes one debug line and returns.
 */
package t3.utils.analytics;

import org.pmw.tinylog.Logger;

/**
 * Stand-in for the usage analytics: it sends nothing anywhere and keeps nothing; each event is
 * only written to the debug log. AppState and UsageTracker hand their events to this instance.
 */
public final class Analytics {
	/**
	 * The only instance, since the constructor is private.
	 */
	public static final Analytics INSTANCE = new Analytics();

	private Analytics() {
	}

	/**
	 * Arrays.toString renders the varargs as a bracketed list, so logExecutedQueryInSqlTab("grid",
	 * "s1", "all") logs executedQueryInSqlTab [grid, s1, all]. An event with no details logs [].
	 */
	private void log(String event, Object... details) {
		Logger.debug("analytics event (not sent): {0} {1}", event, java.util.Arrays.toString(details));
	}

	/**
	 * Boolean arguments are boxed into the details array and print as true or false.
	 */
	public void logExecutedFullJobInMapReduceScreen(boolean retainResults, String viewMode) {
		log("executedFullJobInMapReduceScreen", retainResults, viewMode);
	}

	/**
	 * sqlFormat is typed Object, so the log shows whatever its toString returns.
	 */
	public void logExecutedMigrationFromSql(Object sqlFormat) {
		log("executedMigrationFromSql", sqlFormat);
	}

	public void logExecutedQueryInIntelliShell(String mode, boolean rawShellMode, boolean retainTabs, String viewMode) {
		log("executedQueryInIntelliShell", mode, rawShellMode, retainTabs, viewMode);
	}

	public void logExecutedQueryInSqlTab(String resultTab, String sessionId, String scope) {
		log("executedQueryInSqlTab", resultTab, sessionId, scope);
	}

	public void logOpenedConnectionFromQuickstartPage() {
		log("openedConnectionFromQuickstartPage");
	}

	public void logOpenedFileInIntelliShell(String file) {
		log("openedFileInIntelliShell", file);
	}

	public void logOpenedFileInMapReduceScreen(String file) {
		log("openedFileInMapReduceScreen", file);
	}

	public void logOpenedFileInSqlTab(String file) {
		log("openedFileInSqlTab", file);
	}

	public void logOpenedMongoAtlasLinkFromQuickstartPage() {
		log("openedMongoAtlasLinkFromQuickstartPage");
	}

	public void logOpenedConnectionFromToolbarDropDown() {
		log("openedConnectionFromToolbarDropDown");
	}

	public void logOpenedDataCompareAndSync() {
		log("openedDataCompareAndSync");
	}

	public void logOpenedMigrationFromSqlTab() {
		log("openedMigrationFromSqlTab");
	}

	public void logOpenedMigrationToSqlTab() {
		log("openedMigrationToSqlTab");
	}

	public void logOpenedSqlImportTab() {
		log("openedSqlImportTab");
	}

	/**
	 * The int is boxed and printed as a number: 3 stages logs a line starting
	 * executedEntirePipelineInAggregationScreen [3, followed by the other values.
	 */
	public void logExecutedEntirePipelineInAggregationScreen(int stages, boolean fromEditor, String edition, boolean viewEditor) {
		log("executedEntirePipelineInAggregationScreen", stages, fromEditor, edition, viewEditor);
	}

	/**
	 * The eight values are logged in parameter order, so only their position in the line tells
	 * which option each flag belongs to.
	 */
	public void logExecutedFindQueryInCollectionView(boolean query, boolean projection, boolean sort, boolean skip,
			boolean limit, boolean search, String viewMode, boolean streaming) {
		log("executedFindQueryInCollectionView", query, projection, sort, skip, limit, search, viewMode, streaming);
	}

	public void logOpenedFileInAggregationScreen(String file) {
		log("openedFileInAggregationScreen", file);
	}

	/**
	 * toolType is also an Object and appears through its toString; scheduled follows it as true or
	 * false.
	 */
	public void logTaskExecuted(Object toolType, boolean scheduled) {
		log("taskExecuted", toolType, scheduled);
	}
}
