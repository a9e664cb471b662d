package t3.utils.common;

import t3.utils.settings.AppSettings;
import t3.utils.settings.ViewConfig;

/**
 * The settings a view host gives the documents views it holds: how many documents a page has and
 * how results are shown.
 */
public class HostSettings {
	private final int pageSize;
	private final ViewConfig viewType;

	/** The settings of the preferences. */
	public HostSettings() {
		this(AppSettings.getInstance().getPageSize(), AppSettings.getInstance().getResultViewMode());
	}

	public HostSettings(int pageSize, ViewConfig viewType) {
		this.pageSize = pageSize;
		this.viewType = viewType;
	}

	public int getPageSize() {
		return pageSize;
	}

	public ViewConfig getViewType() {
		return viewType;
	}
}
