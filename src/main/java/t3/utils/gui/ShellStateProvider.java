package t3.utils.gui;

import t3.utils.state.State;

/**
 * A shell tab whose script and state are saved: script path and text, dirty flags, loading and saving, errors.
 */
public interface ShellStateProvider {

	State getState();

	String getScriptPath();

	void setScriptPath(String path);

	boolean isScriptDirty();

	void setScriptDirty(boolean dirty);

	boolean isDirty();

	void setEditorDirty(boolean dirty);

	String getScriptText() throws Exception;

	boolean loadScript(String path, String content) throws Exception;

	boolean saveScript(String path, String content) throws Exception;

	void logOpenedFile(String path);

	void showError(String message, Exception error);
}
