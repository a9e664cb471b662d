package t3.utils.widgets.tabs;

/**
 * Keeps the tab item of a tab whose content outlives a move of the tab: when the item is
 * replaced, the holder follows to the new one.
 */
public class TabHolder {

	private ClosableTabItem tabItem;

	public TabHolder(ClosableTabItem tabItem) {
		this.tabItem = tabItem;
		if (tabItem != null) {
			tabItem.addReplaceListener((oldItem, newItem) -> this.tabItem = newItem);
		}
	}

	public ClosableTabItem getTabItem() {
		return tabItem;
	}

	/** Closes the tab. */
	public void dispose() {
		if (tabItem != null && !tabItem.isDisposed()) {
			tabItem.dispose();
		}
	}
}
