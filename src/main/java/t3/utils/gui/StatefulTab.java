package t3.utils.gui;

import t3.utils.state.State;

/**
 * A tab whose script is kept in a file and in the session state: script text and path, modified state, loading and saving.
 */
public interface StatefulTab {

	State getState();

	String getScriptPath();

	void setScriptPathValue(String path);

	String getScriptText() throws Exception;

	boolean loadScript(String path, String content) throws Exception;

	boolean saveScript(String path, String content) throws Exception;

	void logOpenedFile(String path);

	boolean isModified();

	void setModified(boolean modified);

	boolean isUnsaved();
}
