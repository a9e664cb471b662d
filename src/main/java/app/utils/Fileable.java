package app.utils;

import t3.utils.gui.ITabFolderPart;

/**
 * A tab kept in a file: the file part of {@link ITabFolderPart} and the kind of document it holds.
 */
public interface Fileable extends ITabFolderPart {
	DocumentType getDocumentType();
}
