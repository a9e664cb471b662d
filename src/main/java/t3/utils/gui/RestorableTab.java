package t3.utils.gui;

import t3.utils.state.State;

/**
 * A tab that is restored from a saved job file or the session: its state, file path, modified and dirty flags, loading and saving the file.
 */
public interface RestorableTab {

	State getState();

	String getScriptPath();

	void setScriptPath(String path);

	boolean isModified();

	void setModified(boolean modified);

	boolean isDirty();

	void setDirty(boolean dirty);

	boolean isLive();

	boolean loadState(String path, String content) throws Exception;

	boolean saveFile(String path, String content) throws Exception;

	void logOpenedFile(String path);

	void showScriptError(String message, Exception error);

	boolean canClose();
}
