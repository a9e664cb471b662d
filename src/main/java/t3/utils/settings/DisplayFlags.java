/*
 * Holds three window display flags in memory: maximized, fullscreen and collapsed. Each setter can
 * persist at once through `AppState.getInstance().save()`. The two-argument setters save only when
 * `immediate` is true, so callers can batch several changes and save once. The one-argument
 * setters always save immediately.
 */
package t3.utils.settings;

public class DisplayFlags {
	/**
	 * Starts as true for a new instance, as `fullscreen` does; `collapsed` starts as false.
	 */
	private boolean maximized = true;
	private boolean fullscreen = true;
	private boolean collapsed = false;

	public boolean isMaximized() {
		return maximized;
	}

	public void setMaximized(boolean maximized, boolean immediate) {
		this.maximized = maximized;
		// With `immediate` false, the change stays in memory until a later call saves.
		if(immediate) {
			AppState.getInstance().save();
		}
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public void setFullscreen(boolean fullscreen, boolean immediate) {
		this.fullscreen = fullscreen;
		if(immediate) {
			AppState.getInstance().save();
		}
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setCollapsed(boolean collapsed, boolean immediate) {
		this.collapsed = collapsed;
		if(immediate) {
			AppState.getInstance().save();
		}
	}

	public void setMaximized(boolean maximized) {
		setMaximized(maximized, true);
	}

	public void setFullscreen(boolean fullscreen) {
		setFullscreen(fullscreen, true);
	}

	public void setCollapsed(boolean collapsed) {
		setCollapsed(collapsed, true);
	}
}
