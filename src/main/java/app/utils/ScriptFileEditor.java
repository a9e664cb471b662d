package app.utils;

import t3.utils.gui.RestorableTab;

/**
 * A tab whose job is kept in a script file (see {@link RestorableTab}): the kind of document and
 * the script text of its current content.
 */
public interface ScriptFileEditor extends RestorableTab {
	DocumentType getTabKind();

	String getScriptText() throws Exception;
}
