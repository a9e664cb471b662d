package t3.utils.gui;

import t3.utils.state.State;

/**
 * A tab that edits a script kept in a file and in the session: its state, file path, saved and modified flags, validation, loading and saving, closing.
 */
public interface ITabFolderPart {

	State getState();

	String getFilePath();

	void setFilePath(String path);

	boolean isSavedToFile();

	void setSavedToFile(boolean saved);

	boolean hasUnsavedChanges();

	void setModified(boolean modified);

	boolean validateStages();

	void showScriptError(String message, Exception error);

	String getScriptText() throws Exception;

	boolean loadScript(String path, String content) throws Exception;

	boolean saveScript(String path, String content) throws Exception;

	void logOpenedFile(String path);

	boolean confirmClose();
}
