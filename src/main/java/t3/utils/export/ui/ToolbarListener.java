package t3.utils.export.ui;

/**
 * Hears the Refresh and Reset buttons of an import tab's toolbar.
 */
public interface ToolbarListener {

	void onRefresh();

	void onReset();
}
