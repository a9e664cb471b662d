package t3.dataman.currentops;

/**
 * Runs after the "Show Sys Ops" setting of a restored tab changes: a new result set starts, so
 * the expired operations are cleared.
 */
class SysOpsChangeHandler implements Runnable {
	final CurrentOperationsTab tab;

	SysOpsChangeHandler(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void run() {
		tab.clearExpiredOperations();
	}
}
