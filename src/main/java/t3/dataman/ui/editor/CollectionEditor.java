package t3.dataman.ui.editor;

import t3.dataman.ui.overlay.OverlayMessage;

/**
 * An editor of a collection's query whose results can carry a message over them.
 */
public interface CollectionEditor {
	void showMessage(OverlayMessage message);
}
