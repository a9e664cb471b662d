package t3.dataman.ui.wizard;

import java.io.Serializable;

/**
 * A page of a WizardDialog. The wizard loads the state into the page when the page is shown and
 * saves the page's input into the state whenever it changes and when the page is left. A page
 * overrides either loadState/saveState or, taking the state as a Serializable,
 * loadSettings/saveSettings.
 */
public interface WizardPage2<S> {
	String getTitle();

	default void loadState(S state) {
		loadSettings((Serializable) state);
	}

	default void saveState(S state) {
		saveSettings((Serializable) state);
	}

	default void loadSettings(Serializable settings) {
	}

	default void saveSettings(Serializable settings) {
	}
}
