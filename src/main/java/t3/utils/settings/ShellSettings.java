/*
 * Each option is a boolean under a "shell." key in the application settings, read with a default
 * for when the key is absent. Retaining tabs and raw mode default to off, and auto activation
 * defaults to on. The setters only put values, and nothing here saves them.
 */
package t3.utils.settings;

/**
 * The IntelliShell options kept in the application settings.
 */
public class ShellSettings {
	private final AppSettings settings;

	ShellSettings(AppSettings settings) {
		this.settings = settings;
	}

	public boolean isRetainPreviousTabs() {
		return settings.getBoolean("shell.retainPreviousTabs", false);
	}

	public void setRetainPreviousTabs(boolean retain) {
		settings.put("shell.retainPreviousTabs", retain);
	}

	public boolean isRawShellMode() {
		return settings.getBoolean("shell.rawShellMode", false);
	}

	public void setRawShellMode(boolean raw) {
		settings.put("shell.rawShellMode", raw);
	}

	public boolean isAutoActivation() {
		return settings.getBoolean("shell.autoActivation", true);
	}

	public void setAutoActivation(boolean autoActivation) {
		settings.put("shell.autoActivation", autoActivation);
	}
}
