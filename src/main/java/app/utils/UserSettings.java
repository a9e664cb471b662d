package app.utils;

import java.util.function.Supplier;

import app.utils.docsview.ValueDisplayMode;

/**
 * The display settings a table view reads while it draws: how much of a value its cells show.
 */
public class UserSettings {
	private final Supplier<ValueDisplayMode> displayMode;

	public UserSettings(Supplier<ValueDisplayMode> displayMode) {
		this.displayMode = displayMode;
	}

	public ValueDisplayMode getValueDisplayMode() {
		return displayMode.get();
	}
}
