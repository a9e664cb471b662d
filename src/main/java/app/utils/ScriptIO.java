package app.utils;

import t3.utils.gui.ITabFolderPart;

/**
 * A tab whose content is read from and written to a script file (the script part of
 * {@link ITabFolderPart}).
 */
public interface ScriptIO extends ITabFolderPart {
}
